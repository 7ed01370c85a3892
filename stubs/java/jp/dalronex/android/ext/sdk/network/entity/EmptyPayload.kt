// Stand-in for the payment SDK's empty answer body.
package jp.dalronex.android.ext.sdk.network.entity

class EmptyPayload

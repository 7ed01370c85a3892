/*
 * Holds an access token together with its refresh token, both non-null.
 */
package jp.dalronex.android.ext.sdk.network.entity

data class LoginToken(
   val accessToken: String,
   val refreshToken: String
)

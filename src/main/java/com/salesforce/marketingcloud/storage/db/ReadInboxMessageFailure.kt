/*
 * Supplies a fixed log message for a failed inbox message read.
 */
package com.salesforce.marketingcloud.storage.db

internal object ReadInboxMessageFailure : () -> String {
    override fun invoke(): String = "Failed to read InboxMessage from our local storage."
}

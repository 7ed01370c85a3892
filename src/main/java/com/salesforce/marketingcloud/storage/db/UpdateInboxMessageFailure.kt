/*
 * Supplies a fixed log message for an inbox message update that failed.
 */
package com.salesforce.marketingcloud.storage.db

internal object UpdateInboxMessageFailure : () -> String {
    override fun invoke(): String = "Unable to create ContentValues for InboxMessage.  Update failed"
}

// Stand-in for the Marketing Cloud inbox: no service, so the inbox stays empty.
package com.salesforce.marketingcloud.messages.inbox;

import java.util.ArrayList;
import java.util.List;

public class InboxMessageManager {

    public interface InboxRefreshListener {
        void onRefreshComplete(boolean successful);
    }

    public List<InboxMessage> getMessages() {
        return new ArrayList<>();
    }

    public void markAllMessagesRead() {
    }

    public void refreshInbox(InboxRefreshListener listener) {
        if (listener != null) {
            listener.onRefreshComplete(true);
        }
    }
}

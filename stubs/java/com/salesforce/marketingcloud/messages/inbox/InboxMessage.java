// Stand-in for a Marketing Cloud inbox message (the members the news list reads).
package com.salesforce.marketingcloud.messages.inbox;

import java.util.Date;
import java.util.Map;

public class InboxMessage {

    private final String id;
    private final String subject;
    private final Date sendDateUtc;
    private final Map<String, String> customKeys;

    public InboxMessage(String id, String subject, Date sendDateUtc, Map<String, String> customKeys) {
        this.id = id;
        this.subject = subject;
        this.sendDateUtc = sendDateUtc;
        this.customKeys = customKeys;
    }

    public String id() {
        return id;
    }

    public String subject() {
        return subject;
    }

    public Date sendDateUtc() {
        return sendDateUtc;
    }

    public Map<String, String> customKeys() {
        return customKeys;
    }
}

// Stand-in for a Marketing Cloud registration record (the values the app logs).
package com.salesforce.marketingcloud.registration;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Registration {

    private final String contactKey;

    public Registration(String contactKey) {
        this.contactKey = contactKey;
    }

    public String deviceId() {
        // This stub gives null, unlike a Marketing Cloud registration, which carries the device
        // id.
        return null;
    }

    public String systemToken() {
        return null;
    }

    public String contactKey() {
        return contactKey;
    }

    public Map<String, String> attributes() {
        return Collections.emptyMap();
    }

    public Set<String> tags() {
        return Collections.emptySet();
    }

    public Locale locale() {
        return Locale.getDefault();
    }
}

// Stand-in for the Marketing Cloud registration manager: keeps the contact key in memory; no
// registration is sent, so no registration event is ever delivered.
package com.salesforce.marketingcloud.registration;

import java.util.ArrayList;
import java.util.List;

public class RegistrationManager {

    public interface RegistrationEventListener {
        void onRegistrationReceived(Registration registration);
    }

    private String contactKey;
    private final List<RegistrationEventListener> listeners = new ArrayList<>();

    public void registerForRegistrationEvents(RegistrationEventListener listener) {
        listeners.add(listener);
    }

    public String getContactKey() {
        return contactKey;
    }

    public Editor edit() {
        return new Editor();
    }

    public class Editor {
        private String key;

        public Editor setContactKey(String key) {
            this.key = key;
            return this;
        }

        public boolean commit() {
            contactKey = key;
            return true;
        }
    }
}

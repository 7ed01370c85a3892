// Stand-in for the Marketing Cloud SDK entry point (push and inbox service; not rebuilt here).
// init stores the configuration and reports a usable SDK; nothing is sent anywhere.
package com.salesforce.marketingcloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.salesforce.marketingcloud.messages.inbox.InboxMessageManager;
import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.registration.RegistrationManager;

public class MarketingCloudSdk {

    public interface InitializationListener {
        void complete(InitializationStatus status);
    }

    public interface WhenReadyListener {
        void ready(MarketingCloudSdk sdk);
    }

    private static MarketingCloudSdk instance;
    private static final List<WhenReadyListener> waiting = new ArrayList<>();

    private final MarketingCloudConfig config;
    private final RegistrationManager registrationManager = new RegistrationManager();
    private final InboxMessageManager inboxMessageManager = new InboxMessageManager();
    private final PushMessageManager pushMessageManager = new PushMessageManager();

    private MarketingCloudSdk(MarketingCloudConfig config) {
        this.config = config;
    }

    /**
     * Finishes synchronously here: the listener and every waiting requestSdk callback run inside
     * this call, whereas the Marketing Cloud SDK initializes in the background.
     */
    public static void init(Context context, MarketingCloudConfig config, InitializationListener listener) {
        instance = new MarketingCloudSdk(config);
        if (listener != null) {
            listener.complete(new InitializationStatus());
        }
        List<WhenReadyListener> ready = new ArrayList<>(waiting);
        waiting.clear();
        for (WhenReadyListener l : ready) {
            l.ready(instance);
        }
    }

    /** Calls back at once when init has run, else once it runs. */
    public static void requestSdk(WhenReadyListener listener) {
        if (instance != null) {
            listener.ready(instance);
        } else {
            waiting.add(listener);
        }
    }

    public static boolean isReady() {
        return instance != null;
    }

    /**
     * Returns null before init here, whereas the Marketing Cloud SDK throws IllegalStateException
     * when asked before initialization.
     */
    public static MarketingCloudSdk getInstance() {
        return instance;
    }

    public MarketingCloudConfig getConfig() {
        return config;
    }

    public RegistrationManager getRegistrationManager() {
        return registrationManager;
    }

    public InboxMessageManager getInboxMessageManager() {
        return inboxMessageManager;
    }

    public PushMessageManager getPushMessageManager() {
        return pushMessageManager;
    }
}

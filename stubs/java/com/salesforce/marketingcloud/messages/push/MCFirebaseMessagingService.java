// Stand-in for the Marketing Cloud FCM service: keeps the new token; messages are left to the subclass.
package com.salesforce.marketingcloud.messages.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MCFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public void onNewToken(String token) {
        PushMessageManager.setPushToken(token);
    }
}

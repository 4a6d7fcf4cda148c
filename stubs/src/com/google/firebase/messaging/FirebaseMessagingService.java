/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService of the Firebase SDK, which no
 * reachable registry serves. A plain stand-in: there is no push service here, so nothing delivers
 * messages by itself; a caller (e.g. a test) hands a RemoteMessage to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

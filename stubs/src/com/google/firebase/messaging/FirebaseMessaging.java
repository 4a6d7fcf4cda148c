/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging of the Firebase SDK, which no
 * reachable registry serves. A plain stand-in: there is no push service here, so subscribing to a
 * topic does nothing.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /**
     * Never throws, unlike the SDK without an initialized FirebaseApp.
     */
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
    }
}

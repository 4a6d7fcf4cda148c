/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage of the Firebase SDK, which no reachable
 * registry serves. A plain stand-in: there is no push service here; a caller builds the message
 * from its data map.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /**
     * Returns the given map, even null; the SDK never returns null.
     */
    public Map<String, String> getData() {
        return data;
    }
}

/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId of the Firebase SDK, which no reachable
 * registry serves. A plain stand-in: there is no push service here, so no token is ever issued and
 * getToken answers null, meaning "no token yet", as the SDK does before registration.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * Never throws, unlike the SDK when no default FirebaseApp is initialized.
     */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}

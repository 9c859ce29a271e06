// Stand-in for Firebase Cloud Messaging (a service that can't be had here): the token is made on this device, once per process.
package com.google.firebase.messaging;

import java.util.UUID;

import tasks.AsyncResult;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final String token = UUID.randomUUID().toString();

    /**
     * Never throws, unlike FirebaseMessaging without an initialized default FirebaseApp.
     */
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public AsyncResult<String> getToken() {
        AsyncResult<String> result = new AsyncResult<>();
        result.setResult(token);
        return result;
    }
}

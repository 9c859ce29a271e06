// Stand-in for the push-messaging library's registrar: its component is the messaging instance.
package com.google.firebase.messaging;

public class FirebaseMessagingRegistrar {
    public static Object create(component.ScopedContainer container) {
        return FirebaseMessaging.getInstance();
    }
}

// Stand-in for the push-messaging library's installations registrar: plain, builds a new instance.
package com.google.firebase.installations;

public class FirebaseInstallationsRegistrar {
    public static Object create(component.ScopedContainer container) {
        return new FirebaseInstallationsRegistrar();
    }
}

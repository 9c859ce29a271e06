// Stand-in for the push-messaging library's transport registrar: plain, builds a new instance.
package com.google.firebase.datatransport;

public class TransportRegistrar {
    public static Object create(component.ScopedContainer container) {
        return new TransportRegistrar();
    }
}

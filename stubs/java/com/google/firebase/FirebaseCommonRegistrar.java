// Stand-in for the push-messaging library's common registrar: makes a value safe for a user-agent entry.
package com.google.firebase;

public class FirebaseCommonRegistrar {
    public static String safeValue(String value) {
        return value.replace(' ', '_').replace('/', '_');
    }
}

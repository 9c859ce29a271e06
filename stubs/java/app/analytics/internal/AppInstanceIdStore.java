// Stand-in for the bundled measurement SDK's cached app-instance id.
package app.analytics.internal;

public class AppInstanceIdStore {
    public final java.util.concurrent.atomic.AtomicReference<String> cachedAppInstanceId = new java.util.concurrent.atomic.AtomicReference<>();
}

// Stand-in for the bundled measurement SDK's core: plain, holds the components the start-up task wires and finishes.
package analytics;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import common.Preconditions;

public class MeasurementCore {
    public final Context context;
    public final MeasurementWorker worker = new MeasurementWorker();
    public final MeasurementLogger logger = new MeasurementLogger();
    public final AtomicInteger initializedComponents = new AtomicInteger();
    public final SessionController sessionController = new SessionController();
    public final PreferenceStore prefs;
    public final MeasurementConfig config;
    public final MeasurementUtils utils;
    public final EventManager events;
    public SystemInfo systemInfo;
    public AppIdentity appIdentity;
    public LocalStorage storage;
    public ServiceClient serviceClient;
    public String resourcePackage;
    public String customAppId;
    public String origin;
    // events, then system info, storage and service client, then utils, preferences and identity
    public int expectedComponents = 7;
    public int collectionState;
    public boolean initialized;
    public long startTime = System.currentTimeMillis();

    public MeasurementCore(Context context) {
        this.context = context;
        prefs = new PreferenceStore(this);
        config = new MeasurementConfig(this);
        utils = new MeasurementUtils(this);
        events = new EventManager(this);
        events.initialize();
    }

    public static void checkInitialized(Object component) {
        Preconditions.checkNotNull(component);
    }

    public static void checkNotNull(Object component) {
        Preconditions.checkNotNull(component);
    }

    public static void checkSetUp(Object component) {
        Preconditions.checkNotNull(component);
    }

    public int collectionState() {
        return collectionState;
    }

    public boolean isMeasurementEnabled() {
        return collectionState == 0;
    }

    public boolean isUploadPossible() {
        return utils.hasPermission("android.permission.INTERNET") && utils.hasPermission("android.permission.ACCESS_NETWORK_STATE");
    }

    public void markComponentInitialized() {
        initializedComponents.incrementAndGet();
    }

    public AppIdentity getAppIdentity() {
        return appIdentity;
    }

    public LocalStorage localStore() {
        return storage;
    }

    public ServiceClient getServiceClient() {
        return serviceClient;
    }
}

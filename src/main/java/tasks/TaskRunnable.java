/*
 * Packs many small jobs into one Runnable type. The int kind picks the branch of run() that
 * executes, and target and payload carry the objects that branch casts and works on. Kinds 0 and 1
 * serve a messenger IPC connection, 2 and 3 deliver loaded fonts, 4 to 13 drive the measurement
 * core, its service client and its service, and 14 to 19 plus the default branch chain and
 * complete asynchronous results. The fields are final and set only by the constructors, so an
 * instance always runs the same branch. Each kind must be paired with arguments of the types its
 * branch casts to, or run() throws ClassCastException.
 */
package tasks;

import analytics.AppIdentity;
import analytics.AppSnapshot;
import analytics.ConfigFlags;
import analytics.ConsentSettings;
import analytics.ConsentTracker;
import app.analytics.internal.ConsentType;
import analytics.CoreComponent;
import analytics.EnvironmentUtils;
import analytics.EventManager;
import analytics.InstallReferrerRequest;
import analytics.IntervalPreference;
import analytics.LocalStorage;
import analytics.LogChannel;
import analytics.LongPreference;
import analytics.MeasurementConfig;
import analytics.MeasurementCore;
import analytics.MeasurementLogger;
import analytics.MeasurementService;
import analytics.MeasurementUtils;
import analytics.MeasurementWorker;
import analytics.PreferenceStore;
import analytics.ReferrerContext;
import analytics.RemoteService;
import analytics.RemoteServiceConnection;
import analytics.ResourcePackages;
import analytics.ScreenInfo;
import analytics.ServiceBridge;
import analytics.ServiceClient;
import analytics.ServiceStartTask;
import analytics.SessionController;
import analytics.StartupParams;
import analytics.StringPreference;
import analytics.SystemInfo;
import analytics.ThrottledTask;
import analytics.UserPropertyChange;
import analytics.WorkerComponent;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import async.AsyncExecutors;
import async.AsyncResult;
import async.CompletableResult;
import async.CompletionDispatcher;
import async.ContinuationListener;
import async.FailureDispatcher;
import async.FailureListener;
import async.InlineExecutor;
import async.ResultExecutionException;
import async.ResultTransform;
import async.SuccessDispatcher;
import async.SuccessTransform;

import common.Checks;

import fonts.FontLoader;

import ipc.RequestException;

import platform.InstantAppCheck;
import platform.PackageManagerAccess;

import remote.RemoteHandle;

import com.google.android.gms.internal.measurement.InstallReferrerService;
import com.google.android.gms.internal.measurement.PhenotypeFlag;
import com.google.android.gms.internal.measurement.InitializationParams;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

// Runnable whose body is chosen by kind; target and payload hold the arguments of that body.
public final class TaskRunnable implements Runnable {
    /**
     * Branch selector for run(). Values 0 to 19 have their own cases. Any other value, including a
     * negative one, falls to the default branch, which expects a CompletableResult target and a
     * Callable payload.
     */
    public final int kind;
    /**
     * First argument of the chosen branch. Its type depends on kind: for example a
     * ClientConnection for kinds 0 and 1, a Typeface for kind 2 and an AsyncResult for most of the
     * kinds from 14 to 19.
     */
    public final Object target;
    /**
     * Second argument of the chosen branch. In kinds 14 to 19 it is the listener or dispatcher
     * that receives the outcome of the AsyncResult held in target.
     */
    public final Object payload;

    /**
     * Stores the arguments in the order target, payload. Callers must give the kind whose casts
     * match these types, because nothing is checked until run() executes.
     */
    public TaskRunnable(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Same fields as the first constructor, but the parameters come in the order payload, target.
     * The boolean only picks this overload and is not stored, so the two constructors build
     * identical objects when given the same roles.
     */
    public TaskRunnable(Object payload, Object target, int kind, boolean reversed) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Fixed to kind 5. The request becomes payload and the referrer service becomes target; the
     * third argument is not kept.
     */
    public TaskRunnable(InstallReferrerRequest request, InstallReferrerService referrerService, InstallReferrerRequest ignoredRequest) {
        this.kind = 5;
        this.payload = request;
        this.target = referrerService;
    }

    /**
     * Helper for kind 18. It reads the result of the AsyncResult in target and hands it to the
     * dispatcher's success listener while holding the dispatcher's lock, so the callback cannot
     * overlap other work guarded by that lock.
     */
    private final void deliverResult() {
        SuccessDispatcher host = (SuccessDispatcher) this.payload;
        synchronized (host.lock) {
            host.listener.onSuccess(((AsyncResult) this.target).getResult());
        }
    }

    /**
     * Runs exactly one branch per call. Every branch returns on its own or throws, so there is no
     * fall-through from one kind into the next.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    // Kind 0: a service binder has arrived for a messenger connection. All checks
                    // and state changes happen under the connection's monitor, so they cannot
                    // interleave with the timeout handling of kind 1 on the same connection.
                    ClientConnection connection = (ClientConnection) this.target;
                    IBinder binder = (IBinder) this.payload;
                    synchronized (connection) {
                        // A null binder means the bind gave no usable service, so the connection
                        // is failed with a fixed message and no messenger is created.
                        if (binder == null) {
                            connection.fail("Null service connection");
                            return;
                        }
                        try {
                            // Creating the handle can throw RemoteException. In that case state is
                            // not advanced to 2 and the connection is failed with the exception's
                            // message.
                            connection.messenger = new RemoteHandle(binder);
                            connection.state = 2;
                            // Once the connection is marked 2, a ConnectionTask of kind 1 is
                            // queued on the client's executor rather than run inline, so that work
                            // runs outside this synchronized block.
                            connection.client.executor.execute(new ConnectionTask(connection, 1));
                            return;
                        } catch (RemoteException e1) {
                            connection.fail(e1.getMessage());
                            return;
                        }
                    }
                }
            case 1:
                {
                    // Kind 1: the timeout for one pending request has elapsed. The request is
                    // looked up again by its id under the connection's lock, because a response
                    // may already have removed it.
                    ClientConnection connection2 = (ClientConnection) this.target;
                    int key = ((PendingRequest) this.payload).requestId;
                    synchronized (connection2) {
                        PendingRequest pendingRequest = connection2.pendingRequests.get(key);
                        // A missing entry means the request already completed or failed, so the
                        // timeout does nothing. For example, if request 7 was answered before this
                        // ran, get(7) returns null and the method returns without logging.
                        if (pendingRequest == null) {
                            return;
                        }
                        Log.w("MessengerIpcClient", "Timing out request: " + key);
                        // The entry is removed before it is failed, so a late response for the
                        // same id finds nothing. unbindIfIdle then lets the connection release the
                        // binding once no requests remain.
                        connection2.pendingRequests.remove(key);
                        pendingRequest.fail(new RequestException("Timed out waiting for response", null));
                        connection2.unbindIfIdle();
                    }
                    return;
                }
            // Kinds 2 and 3 both hand a Typeface to a font callback but store it in opposite
            // fields. In kind 2 the callback is the payload and the font the target; in kind 3 the
            // request holding the callback is the target and the font the payload.
            case 2:
                ((ResourcesCompat.FontCallback) this.payload).onFontRetrieved((Typeface) this.target);
                return;
            case 3:
                ((FontLoader.Request) this.target).callback.onFontRetrieved((Typeface) this.payload);
                return;
            case 4:
                {
                    // Kind 4: fires a throttled task on the reporter's worker thread. prepare()
                    // runs on whichever thread calls run(), before the thread check.
                    WorkerComponent reporter = (WorkerComponent) this.target;
                    reporter.prepare();
                    // On the main thread the work is handed over to the worker thread instead.
                    if (EnvironmentUtils.isMainThread()) {
                        // The same runnable is posted to the worker, so the second run takes the
                        // else branch on the worker thread and calls prepare() again there.
                        reporter.getWorker().post(this);
                    } else {
                        ThrottledTask task = (ThrottledTask) this.payload;
                        // A scheduledAt of 0 means nothing is pending, so the task fires only if
                        // it was scheduled. The field is cleared before fire(), so a time set
                        // again during fire() is kept. For example, scheduledAt 1500 leads to
                        // clearing, then firing; scheduledAt 0 leads to no call.
                        boolean wasScheduled = task.scheduledAt != 0L;
                        task.scheduledAt = 0L;
                        if (wasScheduled) {
                            task.fire();
                        }
                    }
                    return;
                }
            case 5:
                {
                    // Kind 5: queries the install referrer service for the package on the
                    // measurement worker thread. A null reply and a thrown exception are both
                    // logged as errors rather than propagated.
                    InstallReferrerRequest data = (InstallReferrerRequest) this.payload;
                    ReferrerContext ref = data.context;
                    String packageName = data.packageName;
                    InstallReferrerService referrerService = (InstallReferrerService) this.target;
                    MeasurementCore measurementCore = ref.core;
                    MeasurementWorker worker = measurementCore.worker;
                    MeasurementCore.checkInitialized(worker);
                    worker.checkOnWorkerThread();
                    // The service is asked with a Bundle whose only entry is package_name set to
                    // the requesting package.
                    Bundle refBundle = new Bundle();
                    refBundle.putString("package_name", packageName);
                    try {
                        if (referrerService.getInstallReferrer(refBundle) == null) {
                            MeasurementLogger logger = measurementCore.logger;
                            MeasurementCore.checkInitialized(logger);
                            logger.error.log("Install Referrer Service returned a null response");
                        }
                    } catch (Exception ex1) {
                        MeasurementLogger logger = measurementCore.logger;
                        MeasurementCore.checkInitialized(logger);
                        logger.error.logArg(ex1.getMessage(), "Exception occurred while retrieving the Install Referrer");
                    }
                    // After the query, the worker thread is checked again and the branch ends by
                    // throwing IllegalStateException with the message shown. Code that runs this
                    // kind should therefore expect run() to end in that exception.
                    MeasurementWorker worker2 = measurementCore.worker;
                    MeasurementCore.checkInitialized(worker2);
                    worker2.checkOnWorkerThread();
                    throw new IllegalStateException("Unexpected call on client side");
                }
            case 6:
                {
                    // Kind 6: the startup sequence of the measurement core, run on its worker
                    // thread. It builds the components, initializes the utilities, preference
                    // store and app identity in turn, logs the startup messages, then restores
                    // consent and stored identifiers and starts collection.
                    MeasurementCore state = (MeasurementCore) this.payload;
                    PreferenceStore prefStore = state.prefs;
                    StartupParams params = (StartupParams) this.target;
                    MeasurementWorker worker = state.worker;
                    AtomicInteger initializedCount = state.initializedComponents;
                    MeasurementLogger logger = state.logger;
                    MeasurementCore.checkInitialized(worker);
                    worker.checkOnWorkerThread();
                    MeasurementConfig config = state.config;
                    // Each component is created, initialized and then published on the shared core
                    // state. Later steps read them back through state, so this order has to stay
                    // ahead of their use.
                    SystemInfo systemInfo = new SystemInfo(state);
                    systemInfo.initialize();
                    state.systemInfo = systemInfo;
                    AppIdentity appIdentity = new AppIdentity(state, params.identityParam);
                    appIdentity.initialize();
                    state.appIdentity = appIdentity;
                    LocalStorage storage = new LocalStorage(state);
                    storage.initialize();
                    state.storage = storage;
                    ServiceClient serviceClient = new ServiceClient(state);
                    serviceClient.initialize();
                    state.serviceClient = serviceClient;

                    MeasurementUtils utils = state.utils;
                    boolean utilsInitialized = utils.initialized;
                    MeasurementCore utilsCore = utils.core;
                    // Each manual initialization below follows the same pattern: reject a second
                    // run with "Can't initialize twice", do the work, call
                    // markComponentInitialized on the core, then set the initialized flag. The
                    // core's count of initialized components is compared with expectedComponents
                    // after the identity step.
                    if (utilsInitialized) {
                        throw new IllegalStateException("Can't initialize twice");
                    }
                    utils.checkOnWorkerThread();
                    // The random id is taken from SecureRandom, and a zero draw is retried once. A
                    // warning is logged only when the second draw is also zero; the value drawn
                    // last is what gets stored in randomSeed.
                    Random random = new SecureRandom();
                    long nextLong = random.nextLong();
                    if (nextLong == 0L) {
                        nextLong = random.nextLong();
                        if (nextLong == 0L) {
                            MeasurementLogger utilsLogger = utils.core.logger;
                            MeasurementCore.checkInitialized(utilsLogger);
                            utilsLogger.warning.log("Utils falling back to Random for random id");
                        }
                    }
                    utils.randomSeed.set(nextLong);
                    utilsCore.markComponentInitialized();
                    utils.initialized = true;

                    if (prefStore.initialized) {
                        throw new IllegalStateException("Can't initialize twice");
                    }
                    // Opens the private preference file named below. The first startup that finds
                    // has_been_opened missing records it as true through an asynchronous apply(),
                    // while hasBeenOpened keeps the value read before that write.
                    prefStore.sharedPreferences = prefStore.core.context
                            .getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE);
                    prefStore.hasBeenOpened = prefStore.sharedPreferences.getBoolean("has_been_opened", false);
                    if (!prefStore.hasBeenOpened) {
                        SharedPreferences.Editor editor = prefStore.sharedPreferences.edit();
                        editor.putBoolean("has_been_opened", true);
                        editor.apply();
                    }
                    // The monitor interval comes from a config flag and is clamped at zero, so a
                    // negative configured value becomes 0.
                    prefStore.monitor = new IntervalPreference(prefStore,
                            Math.max(0L, ((Long) ConfigFlags.monitorInterval.get(null)).longValue()));
                    prefStore.core.markComponentInitialized();
                    prefStore.initialized = true;

                    AppIdentity identity = state.appIdentity;
                    boolean identityInitialized = identity.initialized;
                    MeasurementCore identityCore = identity.core;
                    if (identityInitialized) {
                        throw new IllegalStateException("Can't initialize twice");
                    }
                    Context appContext = identityCore.context;
                    String resourcePackage = identityCore.resourcePackage;
                    String customAppId = identityCore.customAppId;
                    MeasurementLogger identityLogger = identityCore.logger;
                    String packageName = appContext.getPackageName();
                    PackageManager packageManager = appContext.getPackageManager();
                    // Defaults used when package data cannot be read. Without a PackageManager the
                    // installer stays "unknown", the version name "Unknown" and the version code
                    // Integer.MIN_VALUE.
                    String installerPackageName = "unknown";
                    String versionName = "Unknown";
                    int versionCode = Integer.MIN_VALUE;
                    if (packageManager == null) {
                        MeasurementCore.checkInitialized(identityLogger);
                        identityLogger.error.logArg(MeasurementLogger.forLogging(packageName),
                                "PackageManager is null, app identity information might be inaccurate. appId");
                    } else {
                        try {
                            installerPackageName = packageManager.getInstallerPackageName(packageName);
                        } catch (IllegalArgumentException ex) {
                            MeasurementCore.checkInitialized(identityLogger);
                            identityLogger.error.logArg(MeasurementLogger.forLogging(packageName),
                                    "Error retrieving app installer package name. appId");
                        }
                        // Maps the installer name. Null becomes "manual_install" and the Play
                        // Store package becomes an empty string; any other installer is kept. If
                        // the lookup threw, installerPackageName keeps its "unknown" default,
                        // because the assignment never completed.
                        if (installerPackageName == null) {
                            installerPackageName = "manual_install";
                        } else if ("com.android.vending".equals(installerPackageName)) {
                            installerPackageName = "";
                        }
                        String appName = "Unknown";
                        try {
                            PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
                            if (packageInfo != null) {
                                // An empty application label falls back to "Unknown". appName is
                                // used only in the error log below and is not stored on the
                                // identity.
                                CharSequence applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                                appName = !TextUtils.isEmpty(applicationLabel) ? applicationLabel.toString() : "Unknown";
                                versionName = packageInfo.versionName;
                                versionCode = packageInfo.versionCode;
                            }
                        } catch (PackageManager.NameNotFoundException ex) {
                            MeasurementCore.checkInitialized(identityLogger);
                            identityLogger.error.logArgs(MeasurementLogger.forLogging(packageName), appName,
                                    "Error retrieving package info. appId, appName");
                        }
                    }
                    identity.packageName = packageName;
                    identity.installerPackage = installerPackageName;
                    identity.versionName = versionName;
                    identity.versionCode = versionCode;
                    identity.versionStamp = 0L;
                    // A custom app id counts only when it is non-empty and the core's origin is
                    // "am". For example, customAppId "x" with origin "am" seeds admobAppId with
                    // "x"; with any other origin admobAppId stays empty.
                    boolean callTracking = !TextUtils.isEmpty(customAppId) && "am".equals(identityCore.origin);
                    // collectionState() returns a code that only selects the log line. Codes 0 to
                    // 7 have their own messages, and any other value reports denied storage
                    // consent. Only code 0 counts as collection enabled for the later log of
                    // package and app id.
                    int consent = identityCore.collectionState();
                    switch (consent) {
                        case 0:
                            MeasurementCore.checkInitialized(identityLogger);
                            identityLogger.verbose.log("App measurement collection enabled");
                            break;
                        case 1:
                            MeasurementCore.checkInitialized(identityLogger);
                            identityLogger.info.log("App measurement deactivated via the manifest");
                            break;
                        case 2:
                            MeasurementCore.checkInitialized(identityLogger);
                            identityLogger.verbose.log("App measurement deactivated via the init parameters");
                            break;
                        case 3:
                            MeasurementCore.checkInitialized(identityLogger);
                            identityLogger.info.log("App measurement disabled by setAnalyticsCollectionEnabled(false)");
                            break;
                        case 4:
                            MeasurementCore.checkInitialized(identityLogger);
                            identityLogger.info.log("App measurement disabled via the manifest");
                            break;
                        case 5:
                            MeasurementCore.checkInitialized(identityLogger);
                            identityLogger.verbose.log("App measurement disabled via the init parameters");
                            break;
                        case 6:
                            MeasurementCore.checkInitialized(identityLogger);
                            identityLogger.alert.log("App measurement deactivated via resources. This method is being deprecated. Please refer to https://firebase.google.com/support/guides/disable-analytics");
                            break;
                        case 7:
                            MeasurementCore.checkInitialized(identityLogger);
                            identityLogger.info.log("App measurement disabled via the global data collection setting");
                            break;
                        default:
                            MeasurementCore.checkInitialized(identityLogger);
                            identityLogger.info.log("App measurement disabled due to denied storage consent");
                            break;
                    }
                    identity.googleAppId = "";
                    identity.admobAppId = "";
                    if (callTracking) {
                        identity.admobAppId = customAppId;
                    }
                    try {
                        // When an app id resolves, admobAppId is replaced by the admob_app_id
                        // string resource, or by null if that resource is missing. This overwrites
                        // any custom id set above. The resource is looked up in resourcePackage,
                        // or in the package ResourcePackages resolves when that is empty.
                        String googleAppId = EnvironmentUtils.resolveGoogleAppId(appContext, resourcePackage);
                        identity.googleAppId = !TextUtils.isEmpty(googleAppId) ? googleAppId : "";
                        if (!TextUtils.isEmpty(googleAppId)) {
                            Resources resources = appContext.getResources();
                            int identifier = resources.getIdentifier("admob_app_id", "string",
                                    TextUtils.isEmpty(resourcePackage) ? ResourcePackages.resolve(appContext) : resourcePackage);
                            String admobAppId;
                            if (identifier != 0) {
                                try {
                                    admobAppId = resources.getString(identifier);
                                } catch (Resources.NotFoundException ex2) {
                                    admobAppId = null;
                                }
                            } else {
                                admobAppId = null;
                            }
                            identity.admobAppId = admobAppId;
                        }
                        if (consent == 0) {
                            MeasurementCore.checkInitialized(identityLogger);
                            identityLogger.verbose.logArgs(identity.packageName,
                                    TextUtils.isEmpty(identity.googleAppId) ? identity.admobAppId : identity.googleAppId,
                                    "App measurement enabled for app package, google app id");
                        }
                    } catch (IllegalStateException ex3) {
                        MeasurementCore.checkInitialized(identityLogger);
                        identityLogger.error.logArgs(MeasurementLogger.forLogging(packageName), ex3,
                                "Fetching Google App Id failed with exception. appId");
                    }
                    identity.safelistedEvents = null;
                    MeasurementConfig identityConfig = identityCore.config;
                    MeasurementCore configCore = identityConfig.core;
                    Checks.checkNotEmpty("analytics.safelisted_events");
                    // The metadata value under analytics.safelisted_events is taken as a resource
                    // id of a string array. No metadata bundle, no key, or a missing resource each
                    // leave the list null.
                    BaseBundle metadata = identityConfig.getMetadata();
                    Integer safelistResource;
                    if (metadata == null) {
                        MeasurementLogger configLogger = configCore.logger;
                        MeasurementCore.checkInitialized(configLogger);
                        configLogger.error.log("Failed to load metadata: Metadata bundle is null");
                        safelistResource = null;
                    } else if (metadata.containsKey("analytics.safelisted_events")) {
                        safelistResource = metadata.getInt("analytics.safelisted_events");
                    } else {
                        safelistResource = null;
                    }
                    List safelistFromResource;
                    if (safelistResource != null) {
                        try {
                            String[] stringArray = configCore.context.getResources().getStringArray(safelistResource);
                            if (stringArray != null) {
                                safelistFromResource = Arrays.asList(stringArray);
                            } else {
                                safelistFromResource = null;
                            }
                        } catch (Resources.NotFoundException nfe3) {
                            MeasurementLogger configLogger = configCore.logger;
                            MeasurementCore.checkInitialized(configLogger);
                            configLogger.error.logArg(nfe3, "Failed to load string array from metadata: resource not found");
                            safelistFromResource = null;
                        }
                    } else {
                        safelistFromResource = null;
                    }
                    // The list is only used when every entry is a valid event name.
                    boolean useSafelist = true;
                    if (safelistFromResource != null) {
                        if (safelistFromResource.isEmpty()) {
                            MeasurementCore.checkInitialized(identityLogger);
                            identityLogger.alert.log("Safelisted event list is empty. Ignoring");
                            useSafelist = false;
                        } else {
                            Iterator iterator = safelistFromResource.iterator();
                            while (iterator.hasNext()) {
                                String eventName = (String) iterator.next();
                                MeasurementUtils eventUtils = identityCore.utils;
                                MeasurementCore.checkNotNull(eventUtils);
                                if (!eventUtils.checkEventName("safelisted event", eventName)) {
                                    useSafelist = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (useSafelist) {
                        identity.safelistedEvents = safelistFromResource;
                    }
                    // The instant-app flag is stored as 1 or 0. It is forced to 0 when no
                    // PackageManager was available.
                    if (packageManager != null) {
                        identity.instantApp = InstantAppCheck.isInstantApp(appContext) ? 1 : 0;
                    } else {
                        identity.instantApp = 0;
                    }
                    identityCore.markComponentInitialized();
                    identity.initialized = true;

                    MeasurementCore.checkInitialized(logger);
                    LogChannel infoLog = logger.info;
                    config.getVersion();
                    // The version is logged as the fixed constant shown; the value from
                    // config.getVersion() is not used in the message.
                    infoLog.logArg(73000L, "App measurement initialized, version");
                    MeasurementCore.checkInitialized(logger);
                    infoLog.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                    String debugPackage = appIdentity.appPackageName();
                    // Debug-mode hints are printed only when no custom app id is set. The
                    // faster-logging message appears when the debug.firebase.analytics.app system
                    // property equals this app's package name; otherwise the adb command to enable
                    // it is printed.
                    if (TextUtils.isEmpty(state.customAppId)) {
                        if (TextUtils.isEmpty(debugPackage) ? false
                                : utilsCore.config.getSystemProperty("debug.firebase.analytics.app").equals(debugPackage)) {
                            MeasurementCore.checkInitialized(logger);
                            infoLog.log("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.");
                        } else {
                            MeasurementCore.checkInitialized(logger);
                            infoLog.log("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "
                                    .concat(String.valueOf(debugPackage)));
                        }
                    }
                    MeasurementCore.checkInitialized(logger);
                    logger.debug.log("Debug-level message logging enabled");
                    // Reports, without stopping, when fewer or more components called
                    // markComponentInitialized than the core expected. state.initialized is set to
                    // true in either case.
                    if (state.expectedComponents != initializedCount.get()) {
                        MeasurementCore.checkInitialized(logger);
                        logger.error.logArgs(state.expectedComponents, initializedCount.get(), "Not all components initialized");
                    }
                    state.initialized = true;

                    InitializationParams initParams = params.initParams;
                    Context startContext = state.context;
                    long startTime = state.startTime;
                    EventManager events = state.events;
                    MeasurementCore.checkInitialized(worker);
                    worker.checkOnWorkerThread();
                    MeasurementCore.checkNotNull(prefStore);
                    StringPreference rolloutsPref = prefStore.featureRollouts;
                    StringPreference instanceIdPref = prefStore.appInstanceId;
                    LongPreference firstOpenPref = prefStore.firstOpenTime;
                    ConsentSettings consentSettings = prefStore.consent();
                    prefStore.checkOnWorkerThread();
                    // consent_source defaults to 100 when it has never been stored. This code is
                    // what decides, in the branch below, whether the stored consent wins over the
                    // defaults.
                    int consentSource = prefStore.getSharedPreferences().getInt("consent_source", 100);
                    Boolean adStorage = config.getBooleanMeta("google_analytics_default_allow_ad_storage");
                    Boolean analyticsStorage = config.getBooleanMeta("google_analytics_default_allow_analytics_storage");
                    int source;
                    ConsentSettings override;
                    // Manifest defaults for ad and analytics storage win, with source -10, when
                    // either one is present and the store accepts an override at -10. Otherwise,
                    // if a GMP app id exists and the stored source is 0, 10, 30 or 40, the default
                    // consent is applied directly. Without an app id, a consent bundle from the
                    // init parameters can be used with source 30.
                    if (adStorage == null && analyticsStorage == null || !prefStore.canOverrideConsent(-10)) {
                        boolean appIdMissing = TextUtils.isEmpty(state.getAppIdentity().gmpAppId());
                        source = 30;
                        if (!appIdMissing && (consentSource == 0 || consentSource == 30 || consentSource == 10
                                || consentSource == 30 || consentSource == 30 || consentSource == 40)) {
                            MeasurementCore.checkSetUp(events);
                            events.setConsent(ConsentSettings.DEFAULT, -10, startTime);
                            override = null;
                            source = 100;
                        } else if (TextUtils.isEmpty(state.getAppIdentity().gmpAppId()) && initParams != null) {
                            Bundle consentBundle = initParams.consentBundle;
                            if (consentBundle != null && prefStore.canOverrideConsent(30)) {
                                override = ConsentSettings.fromBundle(consentBundle);
                                // A bundle equal to the default settings is discarded, so nothing
                                // is written and source returns to 100.
                                if (override.equals(ConsentSettings.DEFAULT)) {
                                    override = null;
                                    source = 100;
                                }
                            } else {
                                override = null;
                                source = 100;
                            }
                        } else {
                            override = null;
                            source = 100;
                        }
                    } else {
                        override = new ConsentSettings(adStorage, analyticsStorage);
                        source = -10;
                    }
                    // Only a non-null override is persisted with its source and replaces the
                    // stored settings. applyConsent below then runs in every case, with either the
                    // override or the settings read from the store.
                    if (override != null) {
                        MeasurementCore.checkSetUp(events);
                        events.setConsent(override, source, startTime);
                        consentSettings = override;
                    }
                    MeasurementCore.checkSetUp(events);
                    events.applyConsent(consentSettings);
                    // The first-open time is written only once, when the stored value is still 0.
                    // Later startups keep the original time unless the app-id change below resets
                    // it.
                    if (firstOpenPref.get() == 0L) {
                        MeasurementCore.checkInitialized(logger);
                        logger.verbose.logArg(startTime, "Persisting first open");
                        firstOpenPref.set(startTime);
                    }
                    MeasurementCore.checkSetUp(events);
                    ConsentTracker tracker = events.consentTracker;
                    // When the tracker holds stored state and says it should be cleared, the DMA
                    // consent preference is set to null.
                    if (tracker.hasStoredState() && tracker.shouldClear()) {
                        PreferenceStore trackerPrefs = tracker.core.prefs;
                        MeasurementCore.checkNotNull(trackerPrefs);
                        trackerPrefs.dmaConsent.set(null);
                    }
                    // When upload is not possible and measurement is enabled, each missing
                    // permission, receiver or job service is logged separately. Then the disabled
                    // message is logged, and initCompleted is still set at the end of the branch.
                    if (!state.isUploadPossible()) {
                        if (state.isMeasurementEnabled()) {
                            MeasurementCore.checkNotNull(utils);
                            if (!utils.hasPermission("android.permission.INTERNET")) {
                                MeasurementCore.checkInitialized(logger);
                                logger.error.log("App is missing INTERNET permission");
                            }
                            if (!utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                                MeasurementCore.checkInitialized(logger);
                                logger.error.log("App is missing ACCESS_NETWORK_STATE permission");
                            }
                            // Component checks are skipped for instant apps and when the config
                            // says to skip package checks. A missing PackageManager or a
                            // NameNotFoundException both count as a disabled job service.
                            if (!PackageManagerAccess.of(startContext).isInstantApp() && !config.skipsPackageChecks()) {
                                if (!MeasurementUtils.isReceiverEnabled(startContext)) {
                                    MeasurementCore.checkInitialized(logger);
                                    logger.error.log("AppMeasurementReceiver not registered/enabled");
                                }
                                boolean jobServiceEnabled;
                                try {
                                    PackageManager jobPackageManager = startContext.getPackageManager();
                                    if (jobPackageManager != null) {
                                        ServiceInfo serviceInfo = jobPackageManager.getServiceInfo(new ComponentName(startContext,
                                                "com.google.android.gms.measurement.AppMeasurementJobService"), 0);
                                        jobServiceEnabled = serviceInfo != null && serviceInfo.enabled;
                                    } else {
                                        jobServiceEnabled = false;
                                    }
                                } catch (PackageManager.NameNotFoundException ex) {
                                    jobServiceEnabled = false;
                                }
                                if (!jobServiceEnabled) {
                                    MeasurementCore.checkInitialized(logger);
                                    logger.error.log("AppMeasurementService not registered/enabled");
                                }
                            }
                            MeasurementCore.checkInitialized(logger);
                            logger.error.log("Uploading is not possible. App measurement disabled");
                        }
                    } else {
                        CoreComponent utilsComponent = utils;
                        boolean hasAppId = !TextUtils.isEmpty(state.getAppIdentity().gmpAppId());
                        if (!hasAppId) {
                            AppIdentity current = state.getAppIdentity();
                            current.checkInitialized();
                            hasAppId = !TextUtils.isEmpty(current.admobAppId);
                        }
                        // A stored id is compared only when a GMP or admob app id exists. When
                        // appIdsChanged reports a change, all preferences are cleared except
                        // measurement_enabled, which is read first and written back. Then local
                        // storage and the service are reset, first open restarts at startTime and
                        // the instance id is cleared.
                        if (hasAppId) {
                            MeasurementCore.checkNotNull(utilsComponent);
                            String gmpAppId = state.getAppIdentity().gmpAppId();
                            prefStore.checkOnWorkerThread();
                            String storedGmpAppId = prefStore.getSharedPreferences().getString("gmp_app_id", null);
                            AppIdentity admobIdentity = state.getAppIdentity();
                            admobIdentity.checkInitialized();
                            String admobAppId = admobIdentity.admobAppId;
                            prefStore.checkOnWorkerThread();
                            if (MeasurementUtils.appIdsChanged(gmpAppId, storedGmpAppId, admobAppId,
                                    prefStore.getSharedPreferences().getString("admob_app_id", null))) {
                                MeasurementCore.checkInitialized(logger);
                                logger.info.log("Rechecking which service to use due to a GMP App Id change");
                                prefStore.checkOnWorkerThread();
                                prefStore.checkOnWorkerThread();
                                Boolean storedEnabled;
                                if (prefStore.getSharedPreferences().contains("measurement_enabled")) {
                                    storedEnabled = prefStore.getSharedPreferences().getBoolean("measurement_enabled", true);
                                } else {
                                    storedEnabled = null;
                                }
                                SharedPreferences.Editor editor = prefStore.getSharedPreferences().edit();
                                editor.clear();
                                editor.apply();
                                if (storedEnabled != null) {
                                    prefStore.checkOnWorkerThread();
                                    SharedPreferences.Editor editor2 = prefStore.getSharedPreferences().edit();
                                    editor2.putBoolean("measurement_enabled", storedEnabled);
                                    editor2.apply();
                                }
                                state.localStore().reset();
                                state.serviceClient.disconnect();
                                state.serviceClient.resetService();
                                firstOpenPref.set(startTime);
                                instanceIdPref.set(null);
                            }
                            // The current ids are always saved after the comparison, so the next
                            // startup compares against these values.
                            String newGmpAppId = state.getAppIdentity().gmpAppId();
                            prefStore.checkOnWorkerThread();
                            SharedPreferences.Editor editor = prefStore.getSharedPreferences().edit();
                            editor.putString("gmp_app_id", newGmpAppId);
                            editor.apply();
                            AppIdentity newIdentity = state.getAppIdentity();
                            newIdentity.checkInitialized();
                            String newAdmobAppId = newIdentity.admobAppId;
                            prefStore.checkOnWorkerThread();
                            SharedPreferences.Editor editor2 = prefStore.getSharedPreferences().edit();
                            editor2.putString("admob_app_id", newAdmobAppId);
                            editor2.apply();
                        }
                        // Without analytics storage consent the cached app instance id is cleared
                        // before it is copied into the event manager. The manager then starts with
                        // null.
                        if (!prefStore.consent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                            instanceIdPref.set(null);
                        }
                        MeasurementCore.checkSetUp(events);
                        String cachedInstanceId = instanceIdPref.get();
                        events.cachedAppInstanceId.set(cachedInstanceId);
                        PhenotypeFlag.holder.flag.get();
                        // When the rollout-cleanup flag is on, loading the remote config class
                        // checks that it is still on the classpath. If it is not and rollouts are
                        // stored, they are cleared with a warning.
                        if (config.isEnabled(null, ConfigFlags.rolloutCleanup)) {
                            MeasurementCore.checkNotNull(utilsComponent);
                            try {
                                utilsComponent.core.context.getClassLoader()
                                        .loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                            } catch (ClassNotFoundException ex) {
                                if (!TextUtils.isEmpty(rolloutsPref.get())) {
                                    MeasurementCore.checkInitialized(logger);
                                    logger.warning.log("Remote config removed with active feature rollouts");
                                    rolloutsPref.set(null);
                                }
                            }
                        }
                        // With neither a GMP nor an admob app id, startup ends here. initCompleted
                        // is still set, but collection, the session timer and the service start
                        // are skipped.
                        if (TextUtils.isEmpty(state.getAppIdentity().gmpAppId())) {
                            AppIdentity current = state.getAppIdentity();
                            current.checkInitialized();
                            if (TextUtils.isEmpty(current.admobAppId)) {
                                prefStore.initCompleted.set(true);
                                return;
                            }
                        }
                        boolean measurementEnabled = state.isMeasurementEnabled();
                        SharedPreferences sharedPreferences = prefStore.sharedPreferences;
                        // Deferred collection is written only when neither the preferences nor the
                        // config already hold a setting. It is the opposite of the
                        // measurement-enabled state: enabled becomes false, disabled becomes true.
                        if ((sharedPreferences == null ? true : !sharedPreferences.contains("deferred_analytics_collection"))
                                && !config.hasDeferredCollectionSetting()) {
                            prefStore.setDeferredCollection(!measurementEnabled);
                        }
                        if (measurementEnabled) {
                            MeasurementCore.checkSetUp(events);
                            events.startCollection();
                        }
                        SessionController sessionController = state.sessionController;
                        MeasurementCore.checkSetUp(sessionController);
                        sessionController.timer.start();
                        // The app instance id is requested into a fresh reference that is not read
                        // here. Then a snapshot built with false is passed to a start task that
                        // the client runs once connected, together with the stored default
                        // parameters.
                        state.getServiceClient().requestAppInstanceId(new AtomicReference<>());
                        ServiceClient client = state.getServiceClient();
                        Bundle defaultParams = prefStore.defaultParams.get();
                        client.checkOnWorkerThread();
                        client.checkInitialized();
                        AppSnapshot snapshot = client.buildSnapshot(false);
                        client.runWhenConnected(new ServiceStartTask(client, snapshot, defaultParams));
                    }
                    prefStore.initCompleted.set(true);
                    return;
                }
            case 7:
                {
                    // Kind 7: applies a user-property change to the service. A null attribute
                    // value means the property is cleared; any other value is applied. Either way,
                    // nothing happens when the service has no snapshot for the change's package.
                    ServiceBridge bridge = (ServiceBridge) this.payload;
                    MeasurementService service = bridge.service;
                    service.ensureReady();
                    UserPropertyChange change = (UserPropertyChange) this.target;
                    if (change.attribute.getValue() == null) {
                        String appPackage = change.appPackage;
                        Checks.checkNotNull(appPackage);
                        AppSnapshot snapshot = service.getAppSnapshot(appPackage);
                        if (snapshot != null) {
                            service.clearProperty(change, snapshot);
                        }
                    } else {
                        String appPackage = change.appPackage;
                        Checks.checkNotNull(appPackage);
                        AppSnapshot snapshot = service.getAppSnapshot(appPackage);
                        if (snapshot != null) {
                            service.applyProperty(change, snapshot);
                        }
                    }
                    return;
                }
            case 8:
                {
                    // Kind 8: stores a new app instance id on the identity. onAppInstanceIdChanged
                    // fires only when a previous id existed and differs: old "a" and new "b" fires
                    // it, old null and new "b" does not, and old "a" and new null does.
                    EventManager eventManager = (EventManager) this.target;
                    String newId = (String) this.payload;
                    AppIdentity identity = eventManager.core.getAppIdentity();
                    String oldId = identity.appInstanceId;
                    boolean changed = oldId != null && !oldId.equals(newId);
                    identity.appInstanceId = newId;
                    if (changed) {
                        eventManager.core.getAppIdentity().onAppInstanceIdChanged();
                    }
                    return;
                }
            case 9:
                ((EventManager) this.payload).setMeasurementEnabled((Boolean) this.target, true);
                return;
            case 10:
                {
                    // Kind 10: reports the current screen to the remote service. Without a service
                    // an error is logged and nothing is sent.
                    ServiceClient client = (ServiceClient) this.payload;
                    RemoteService service = client.service;
                    MeasurementCore core = client.core;
                    if (service == null) {
                        MeasurementLogger logger = core.logger;
                        MeasurementCore.checkInitialized(logger);
                        logger.error.log("Failed to send current screen to service");
                    } else {
                        try {
                            ScreenInfo screen = (ScreenInfo) this.target;
                            // A null ScreenInfo is sent as id 0 with null name and class, which
                            // reports that no screen is current. onServiceCall runs only after a
                            // call that did not throw.
                            if (screen == null) {
                                service.setCurrentScreen(0L, null, null, core.context.getPackageName());
                            } else {
                                service.setCurrentScreen(screen.screenId, screen.screenName, screen.screenClass,
                                        core.context.getPackageName());
                            }
                            client.onServiceCall();
                        } catch (RemoteException e) {
                            MeasurementLogger logger = client.core.logger;
                            MeasurementCore.checkInitialized(logger);
                            logger.error.logArg(e, "Failed to send current screen to the service");
                        }
                    }
                    return;
                }
            case 11:
                // Kind 11: hands the disconnected component name to the client's static disconnect
                // handler.
                ServiceClient.handleDisconnect(((RemoteServiceConnection) this.payload).client, (ComponentName) this.target);
                return;
            case 12:
                {
                    // Kind 12: queues a task on the service and processes the queue, on the worker
                    // thread. The list is created on first use, so a null pendingTasks only means
                    // nothing has been queued yet.
                    MeasurementService service = (MeasurementService) this.target;
                    service.ensureReady();
                    Runnable task = (Runnable) this.payload;
                    service.getWorker().checkOnWorkerThread();
                    if (service.pendingTasks == null) {
                        service.pendingTasks = new ArrayList<>();
                    }
                    service.pendingTasks.add(task);
                    service.processQueue();
                    return;
                }
            case 13:
                {
                    // Kind 13: installs an event interceptor on the worker thread. Setting the
                    // same handle again, or any handle while none is set, is accepted. Replacing a
                    // different existing one fails checkState with "EventInterceptor already set."
                    EventManager service = ((AppMeasurementDynamiteService) this.payload).core.events;
                    MeasurementCore.checkSetUp(service);
                    RemoteHandle implementation = (RemoteHandle) this.target;
                    service.checkOnWorkerThread();
                    service.checkInitialized();
                    RemoteHandle interceptor = service.eventInterceptor;
                    if (implementation != interceptor) {
                        Checks.checkState("EventInterceptor already set.", interceptor == null);
                    }
                    service.eventInterceptor = implementation;
                    return;
                }
            case 14:
                {
                    // Kind 14: the continuation receives the finished AsyncResult itself, not its
                    // value. A canceled source cancels the dependent result without calling the
                    // continuation.
                    ContinuationListener listener = (ContinuationListener) this.payload;
                    CompletableResult result = listener.result;
                    AsyncResult task = (AsyncResult) this.target;
                    if (task.isCanceled()) {
                        result.cancel();
                    } else {
                        Object value;
                        try {
                            value = ((ResultTransform) listener.continuation).apply(task);
                        } catch (ResultExecutionException exception) {
                            if (exception.getCause() instanceof Exception) {
                                result.setException((Exception) exception.getCause());
                                return;
                            }
                            result.setException(exception);
                            return;
                        } catch (Exception e) {
                            result.setException(e);
                            return;
                        }
                        // Whatever the continuation returns, null included, completes the
                        // dependent result successfully.
                        result.setResult(value);
                    }
                    return;
                }
            case 15:
                {
                    // Kind 15: the continuation returns another AsyncResult whose outcome becomes
                    // the dependent one. Unlike kind 14, the source is not checked for
                    // cancellation first; the continuation decides.
                    ContinuationListener listener = (ContinuationListener) this.payload;
                    CompletableResult result = listener.result;
                    AsyncResult next;
                    try {
                        next = (AsyncResult) ((ResultTransform) listener.continuation).apply((AsyncResult) this.target);
                    } catch (ResultExecutionException exception) {
                        if (exception.getCause() instanceof Exception) {
                            result.setException((Exception) exception.getCause());
                            return;
                        }
                        result.setException(exception);
                        return;
                    } catch (Exception e) {
                        result.setException(e);
                        return;
                    }
                    // A null return fails the chain with NullPointerException. Otherwise the
                    // listener is registered for success, failure and cancellation on the inline
                    // executor, so it completes the dependent result on whichever thread the
                    // returned one finishes.
                    if (next == null) {
                        listener.onFailure(new NullPointerException("Continuation returned null"));
                    } else {
                        InlineExecutor executor = AsyncExecutors.inline;
                        next.addSuccessListener(executor, listener);
                        next.addFailureListener(executor, listener);
                        next.addCancelListener(executor, listener);
                    }
                    return;
                }
            case 16:
                // Kind 16: passes the finished result to a completion listener under the
                // dispatcher's lock, whatever its outcome.
                synchronized (((CompletionDispatcher) this.payload).lock) {
                    ((CompletionDispatcher) this.payload).listener.onComplete((AsyncResult) this.target);
                }
                return;
            case 17:
                // Kind 17: passes the stored exception to the failure listener under the
                // dispatcher's lock. The non-null check means this kind must only run for a result
                // that failed.
                synchronized (((FailureDispatcher) this.payload).lock) {
                    FailureListener listener = ((FailureDispatcher) this.payload).listener;
                    Exception exception = ((AsyncResult) this.target).getException();
                    Checks.checkNotNull(exception);
                    listener.onFailure(exception);
                }
                return;
            case 18:
                // Kind 18: delivers a successful result through deliverResult.
                deliverResult();
                return;
            case 19:
                {
                    // Kind 19: the continuation receives the source's value, so getResult runs
                    // inside the try. An exception from either call fails the listener, and a
                    // CancellationException cancels it instead.
                    ContinuationListener listener = (ContinuationListener) this.payload;
                    CompletableResult next;
                    try {
                        next = ((SuccessTransform) listener.continuation).apply(((AsyncResult) this.target).getResult());
                    } catch (ResultExecutionException exception) {
                        // As in kinds 14 and 15, the cause of a ResultExecutionException is passed
                        // on when it is an Exception; any other cause leaves the wrapper as the
                        // failure.
                        if (exception.getCause() instanceof Exception) {
                            listener.onFailure((Exception) exception.getCause());
                            return;
                        }
                        listener.onFailure(exception);
                        return;
                    } catch (CancellationException cancellationException) {
                        listener.onCanceled();
                        return;
                    } catch (Exception e) {
                        listener.onFailure(e);
                        return;
                    }
                    // A null result fails the dependent one, as in kind 15.
                    if (next == null) {
                        listener.onFailure(new NullPointerException("Continuation returned null"));
                        return;
                    }
                    // The listener follows the returned result on the inline executor, in the same
                    // way as kind 15.
                    InlineExecutor executor = AsyncExecutors.inline;
                    next.addSuccessListener(executor, listener);
                    next.addFailureListener(executor, listener);
                    next.addCancelListener(executor, listener);
                    return;
                }
            default:
                {
                    // Default branch: runs the Callable and stores its value, null included, as
                    // the result. Exceptions are stored as they are, and other Throwables such as
                    // Errors are wrapped in a RuntimeException so the result always completes
                    // instead of the error escaping run().
                    CompletableResult result = (CompletableResult) this.target;
                    try {
                        result.setResult(((Callable) this.payload).call());
                    } catch (Exception e) {
                        result.setException(e);
                    } catch (Throwable e2) {
                        result.setException(new RuntimeException(e2));
                    }
                    return;
                }
        }
    }
}

package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import analytics.AppSnapshot;
import analytics.ConsentType;
import analytics.InstallReferrerRequest;
import analytics.MeasurementCore;
import analytics.MeasurementService;
import analytics.ReferrerContext;
import analytics.RemoteServiceConnection;
import analytics.ScreenInfo;
import analytics.ServiceBridge;
import analytics.StartupParams;
import analytics.ThrottledTask;
import analytics.UserPropertyChange;
import analytics.WorkerComponent;

import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.RemoteException;

import async.AsyncExecutors;
import async.CompletableResult;
import async.ContinuationListener;
import async.FailureDispatcher;
import async.ResultTransform;
import async.SuccessTransform;

import com.google.android.gms.internal.measurement.U_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import fonts.FontLoader;
import remote.RemoteHandle;
import text.FontCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnableTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private IBinder messengerBinder() {
        return new Messenger(new Handler(Looper.getMainLooper())).getBinder();
    }

    @Test
    public void connectionGetsItsBinderAndTimesOutRequests() {
        List<Runnable> executed = new ArrayList<>();
        ClientConnection connection = new ClientConnection(new MessengerClient(app, executed::add));
        connection.state = 1;
        new TaskRunnable(connection, messengerBinder(), 0).run();
        assertEquals(2, connection.state);
        assertNotNull(connection.messenger);
        assertTrue(executed.get(0) instanceof ConnectionTask);

        PendingRequest first = new PendingRequest(1);
        PendingRequest second = new PendingRequest(2);
        connection.pendingRequests.put(1, first);
        connection.pendingRequests.put(2, second);
        new TaskRunnable(connection, first, 1).run();
        new TaskRunnable(connection, first, 1).run();
        assertEquals("Timed out waiting for response", first.result.getException().getMessage());
        assertEquals(2, connection.state);
        new TaskRunnable(connection, second, 1).run();
        assertEquals(3, connection.state);
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));

        ClientConnection failed = new ClientConnection(new MessengerClient(app, executed::add));
        PendingRequest waiting = new PendingRequest(3);
        failed.pendingRequests.put(3, waiting);
        new TaskRunnable(failed, null, 0).run();
        assertEquals(4, failed.state);
        assertEquals("Null service connection", waiting.result.getException().getMessage());
        new TaskRunnable(failed, new Binder(), 0).run();
        assertEquals("Invalid interface descriptor: null", failed.failure);
    }

    @Test
    public void fontsAndResultsReachTheirListeners() {
        Typeface[] fonts = new Typeface[2];
        new TaskRunnable(Typeface.DEFAULT, (FontCallback) font -> fonts[0] = font, 2).run();
        FontLoader.Request request = new FontLoader.Request();
        request.callback = font -> fonts[1] = font;
        new TaskRunnable(request, Typeface.MONOSPACE, 3).run();
        assertSame(Typeface.DEFAULT, fonts[0]);
        assertSame(Typeface.MONOSPACE, fonts[1]);

        List<Object> seen = new ArrayList<>();
        CompletableResult ok = new CompletableResult();
        ok.addSuccessListener(AsyncExecutors.inline, seen::add);
        ok.addFailureListener(AsyncExecutors.inline, seen::add);
        ok.addCompleteListener(AsyncExecutors.inline, result -> seen.add("complete"));
        ok.setResult("v");
        ok.addSuccessListener(AsyncExecutors.inline, seen::add);
        Exception boom = new Exception("boom");
        CompletableResult bad = new CompletableResult();
        bad.addFailureListener(AsyncExecutors.inline, seen::add);
        bad.setException(boom);
        assertEquals(Arrays.asList("v", "complete", "v", boom), seen);
        assertThrows(NullPointerException.class, () -> new TaskRunnable(ok, new FailureDispatcher(seen::add), 17).run());
    }

    @Test
    public void continuationsAndCallablesCompleteTheirResults() {
        CompletableResult two = new CompletableResult();
        two.setResult(2);
        CompletableResult times = new CompletableResult();
        new TaskRunnable(two, new ContinuationListener((ResultTransform) r -> (Integer) r.getResult() * 10, times), 14).run();
        assertEquals(20, times.getResult());

        CompletableResult failed = new CompletableResult();
        failed.setException(new IOException("io"));
        CompletableResult unwrapped = new CompletableResult();
        new TaskRunnable(failed, new ContinuationListener((ResultTransform) r -> r.getResult(), unwrapped), 14).run();
        assertTrue(unwrapped.getException() instanceof IOException);
        CompletableResult canceled = new CompletableResult();
        canceled.cancel();
        CompletableResult follows = new CompletableResult();
        new TaskRunnable(canceled, new ContinuationListener((ResultTransform) r -> 1, follows), 14).run();
        assertTrue(follows.isCanceled());

        CompletableResult later = new CompletableResult();
        CompletableResult chained = new CompletableResult();
        new TaskRunnable(two, new ContinuationListener((ResultTransform) r -> later, chained), 15).run();
        later.setResult("later");
        assertEquals("later", chained.getResult());
        CompletableResult nothing = new CompletableResult();
        new TaskRunnable(two, new ContinuationListener((ResultTransform) r -> null, nothing), 15).run();
        assertTrue(nothing.getException() instanceof NullPointerException);
        CompletableResult onSuccess = new CompletableResult();
        new TaskRunnable(two, new ContinuationListener((SuccessTransform) v -> later, onSuccess), 19).run();
        assertEquals("later", onSuccess.getResult());
        CompletableResult skipped = new CompletableResult();
        new TaskRunnable(canceled, new ContinuationListener((SuccessTransform) v -> later, skipped), 19).run();
        assertTrue(skipped.isCanceled());

        CompletableResult called = new CompletableResult();
        new TaskRunnable(called, (Callable<Object>) () -> "done", 20).run();
        assertEquals("done", called.getResult());
        CompletableResult fatal = new CompletableResult();
        new TaskRunnable(fatal, (Callable<Object>) () -> {
            throw new AssertionError("fatal");
        }, 20).run();
        assertTrue(fatal.getException().getCause() instanceof AssertionError);
    }

    @Test
    public void measurementStartsUpAndRechecksOnAnAppIdChange() {
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        MeasurementCore core = new MeasurementCore(app);
        core.customAppId = "ca-app-1";
        core.origin = "am";
        StartupParams params = new StartupParams();
        params.initParams = new U_2();
        params.initParams.o = new Bundle();
        params.initParams.o.putString("analytics_storage", "denied");
        new TaskRunnable(params, core, 6).run();

        SharedPreferences prefs = app.getSharedPreferences("com.google.android.gms.measurement.prefs", 0);
        assertTrue(prefs.getBoolean("has_been_opened", false));
        assertEquals(app.getPackageName(), core.appIdentity.packageName);
        assertEquals("manual_install", core.appIdentity.installerPackage);
        assertEquals("ca-app-1", prefs.getString("admob_app_id", null));
        assertEquals(core.startTime, prefs.getLong("first_open_time", 0));
        assertEquals(30, prefs.getInt("consent_source", 0));
        assertFalse(core.prefs.consent().isGranted(ConsentType.ANALYTICS_STORAGE));
        assertTrue(core.events.collecting && core.sessionController.timer.started && core.prefs.initCompleted.get());

        prefs.edit().putBoolean("measurement_enabled", false).commit();
        MeasurementCore next = new MeasurementCore(app);
        next.customAppId = "ca-app-2";
        next.origin = "am";
        next.startTime = core.startTime + 1;
        new TaskRunnable(new StartupParams(), next, 6).run();
        assertEquals(1, next.storage.resets);
        assertFalse(prefs.contains("has_been_opened"));
        assertFalse(prefs.getBoolean("measurement_enabled", true));
        assertEquals("ca-app-2", prefs.getString("admob_app_id", null));
        assertEquals(next.startTime, prefs.getLong("first_open_time", 0));
    }

    @Test
    public void measurementKindsRunOnTheirComponents() throws Exception {
        MeasurementCore core = new MeasurementCore(app);
        new TaskRunnable(new StartupParams(), core, 6).run();

        WorkerComponent worker = new WorkerComponent();
        ThrottledTask throttled = new ThrottledTask();
        throttled.scheduledAt = 5L;
        new TaskRunnable(worker, throttled, 4).run();
        Thread background = new Thread(worker.worker.posted.get(0));
        background.start();
        background.join();
        assertEquals(1, throttled.fired);
        assertEquals(0L, throttled.scheduledAt);

        InstallReferrerRequest referrer = new InstallReferrerRequest();
        referrer.context = new ReferrerContext();
        referrer.context.core = core;
        assertThrows(IllegalStateException.class, () -> new TaskRunnable(referrer, request -> null, referrer).run());
        assertTrue(core.logger.error.messages.contains("Install Referrer Service returned a null response"));

        MeasurementService service = new MeasurementService();
        ServiceBridge bridge = new ServiceBridge();
        bridge.service = service;
        UserPropertyChange change = new UserPropertyChange();
        change.appPackage = "com.example";
        AppSnapshot snapshot = new AppSnapshot();
        service.snapshots.put("com.example", snapshot);
        new TaskRunnable(change, bridge, 7).run();
        change.attribute.value = "v";
        new TaskRunnable(change, bridge, 7).run();
        new TaskRunnable(service, (Runnable) () -> { }, 12).run();
        assertEquals(Arrays.asList(Arrays.asList("clearProperty", change, snapshot), Arrays.asList("applyProperty", change, snapshot),
                Arrays.asList("processQueue")), service.calls);
        assertEquals(1, service.pendingTasks.size());

        new TaskRunnable(core.events, "id-1", 8).run();
        new TaskRunnable(core.events, "id-2", 8).run();
        new TaskRunnable(Boolean.FALSE, core.events, 9).run();
        assertEquals(1, core.appIdentity.idChanges);
        assertEquals(Boolean.FALSE, core.events.measurementEnabled);

        List<String> screens = new ArrayList<>();
        core.serviceClient.service = (id, name, screenClass, pkg) -> {
            if (name == null) throw new RemoteException("gone");
            screens.add(name + "@" + pkg);
        };
        ScreenInfo screen = new ScreenInfo();
        screen.screenName = "Main";
        new TaskRunnable(screen, core.serviceClient, 10).run();
        new TaskRunnable(null, core.serviceClient, 10).run();
        assertEquals(Arrays.asList("Main@" + app.getPackageName()), screens);
        assertEquals(1, core.serviceClient.serviceCalls);
        RemoteServiceConnection connection = new RemoteServiceConnection();
        connection.client = core.serviceClient;
        new TaskRunnable(new ComponentName("p", "c"), connection, 11).run();
        assertEquals(null, core.serviceClient.service);

        AppMeasurementDynamiteService dynamite = new AppMeasurementDynamiteService();
        dynamite.a = core;
        RemoteHandle interceptor = new RemoteHandle(messengerBinder());
        new TaskRunnable(interceptor, dynamite, 13).run();
        new TaskRunnable(interceptor, dynamite, 13).run();
        assertThrows(IllegalStateException.class, () -> new TaskRunnable(new RemoteHandle(messengerBinder()), dynamite, 13).run());
    }
}

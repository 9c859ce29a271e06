/*
 * Exercises TaskRunnable, whose third argument selects the action run() performs on its two
 * operands, with one group of kinds per test. Each test calls run() directly on the test thread
 * and then checks the visible effect. The effects cover a client connection's state and pending
 * requests, font and result listeners, chained results, and measurement components that share one
 * MeasurementCore built on the test application.
 */
package tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import analytics.*;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Typeface;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import androidx.core.content.res.ResourcesCompat;

import async.*;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import fonts.FontLoader;
import remote.RemoteHandle;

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

    /**
     * Returns a Messenger binder on the main looper, which the connection accepts, unlike the bare
     * Binder used in the failure case.
     */
    private IBinder messengerBinder() {
        return new Messenger(new Handler(Looper.getMainLooper())).getBinder();
    }

    @Test
    public void connectionGetsItsBinderAndTimesOutRequests() {
        // executed collects what the client hands to its executor, so the test can see the
        // ConnectionTask without running it.
        List<Runnable> executed = new ArrayList<>();
        ClientConnection connection = new ClientConnection(new MessengerClient(app, executed::add));
        connection.state = 1;
        // Kind 0 with an accepted binder moves the state from 1 to 2 and queues a ConnectionTask.
        new TaskRunnable(connection, messengerBinder(), 0).run();
        assertEquals(2, connection.state);
        assertTrue(executed.get(0) instanceof ConnectionTask);

        PendingRequest first = new PendingRequest(1);
        connection.pendingRequests.put(1, first);
        connection.pendingRequests.put(2, new PendingRequest(2));
        // Kind 1 times out request 1. Running it a second time changes nothing, and the state
        // stays 2 while request 2 is still pending.
        new TaskRunnable(connection, first, 1).run();
        new TaskRunnable(connection, first, 1).run();
        assertEquals("Timed out waiting for response", first.result.getException().getMessage());
        assertEquals(2, connection.state);
        // A new PendingRequest with id 2 is enough to time out the stored one. With nothing left
        // pending, the state becomes 3 and the connection is unbound.
        new TaskRunnable(connection, new PendingRequest(2), 1).run();
        assertEquals(3, connection.state);
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));

        ClientConnection failed = new ClientConnection(new MessengerClient(app, executed::add));
        failed.pendingRequests.put(3, first = new PendingRequest(3));
        // A null binder fails the connection, setting the state to 4, and fails each pending
        // request with "Null service connection".
        new TaskRunnable(failed, null, 0).run();
        assertEquals(4, failed.state);
        assertEquals("Null service connection", first.result.getException().getMessage());
        // A plain Binder has no interface descriptor, so the failure text reads "Invalid interface
        // descriptor: null".
        new TaskRunnable(failed, new Binder(), 0).run();
        assertEquals("Invalid interface descriptor: null", failed.failure);
    }

    @Test
    public void fontsAndResultsReachTheirListeners() {
        List<Object> seen = new ArrayList<>();
        ResourcesCompat.FontCallback callback = new ResourcesCompat.FontCallback() {
            @Override
            public void onFontRetrieved(Typeface typeface) {
                seen.add(typeface);
            }

            @Override
            public void onFontRetrievalFailed(int reason) {
            }
        };
        // Kinds 2 and 3 take their operands in opposite order (typeface then callback, request
        // then typeface), but both end in onFontRetrieved, in call order.
        new TaskRunnable(Typeface.DEFAULT, callback, 2).run();
        FontLoader.Request request = new FontLoader.Request();
        request.callback = callback;
        new TaskRunnable(request, Typeface.MONOSPACE, 3).run();
        assertEquals(Arrays.asList(Typeface.DEFAULT, Typeface.MONOSPACE), seen);

        seen.clear();
        CompletableResult ok = new CompletableResult();
        // The listeners run before setResult returns. A success listener added after completion
        // fires at once, which gives the second "v", while the failure listener on ok never fires.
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

    /**
     * Because run() is called directly, next is already settled when this returns, unless the
     * transform hands back a result that is still pending, as later is under kind 15.
     */
    private CompletableResult continueWith(Object source, Object transform, int kind) {
        CompletableResult next = new CompletableResult();
        new TaskRunnable(source, new ContinuationListener(transform, next), kind).run();
        return next;
    }

    @Test
    public void continuationsAndCallablesCompleteTheirResults() {
        CompletableResult two = new CompletableResult();
        two.setResult(2);
        CompletableResult failed = new CompletableResult();
        failed.setException(new IOException("io"));
        CompletableResult canceled = new CompletableResult();
        canceled.cancel();
        // Kind 14 hands the source result to a ResultTransform, so 2 becomes 20. A failed source
        // surfaces its own IOException, and a canceled source leaves next canceled.
        assertEquals(20, continueWith(two, (ResultTransform) r -> (Integer) r.getResult() * 10, 14).getResult());
        assertTrue(continueWith(failed, (ResultTransform) r -> r.getResult(), 14).getException() instanceof IOException);
        assertTrue(continueWith(canceled, (ResultTransform) r -> 1, 14).isCanceled());

        CompletableResult later = new CompletableResult();
        // Kind 15 follows the result the transform returns, so chained completes only when later
        // does. A null return fails next with NullPointerException.
        CompletableResult chained = continueWith(two, (ResultTransform) r -> later, 15);
        later.setResult("later");
        assertEquals("later", chained.getResult());
        assertTrue(continueWith(two, (ResultTransform) r -> null, 15).getException() instanceof NullPointerException);
        // Kind 19 passes only the value to a SuccessTransform. With a canceled source, next is
        // canceled as well.
        assertEquals("later", continueWith(two, (SuccessTransform) v -> later, 19).getResult());
        assertTrue(continueWith(canceled, (SuccessTransform) v -> later, 19).isCanceled());

        CompletableResult called = new CompletableResult();
        // Kind 20 runs the Callable into the result. A thrown Error does not propagate; it ends up
        // as the cause of the stored exception.
        new TaskRunnable(called, (Callable<Object>) () -> "done", 20).run();
        assertEquals("done", called.getResult());
        new TaskRunnable(called = new CompletableResult(), (Callable<Object>) () -> {
            throw new AssertionError("fatal");
        }, 20).run();
        assertTrue(called.getException().getCause() instanceof AssertionError);
    }

    @Test
    public void measurementKindsRunOnTheStandIns() throws Exception {
        MeasurementCore core = new MeasurementCore(app);
        // Kind 6 writes has_been_opened to the measurement preferences and sets the core's
        // initCompleted flag.
        new TaskRunnable(new StartupParams(), core, 6).run();
        assertTrue(app.getSharedPreferences("com.google.android.gms.measurement.prefs", 0).getBoolean("has_been_opened", false));
        assertTrue(core.prefs.initCompleted.get());

        WorkerComponent worker = new WorkerComponent();
        ThrottledTask throttled = new ThrottledTask();
        throttled.scheduledAt = 5L;
        // Kind 4 posts work to the worker. Running that work on a separate thread fires the
        // throttled task exactly once.
        new TaskRunnable(worker, throttled, 4).run();
        Thread background = new Thread(worker.worker.posted.get(0));
        background.start();
        background.join();
        assertEquals(1, throttled.fired);

        ServiceBridge bridge = new ServiceBridge();
        bridge.service = new MeasurementService();
        UserPropertyChange change = new UserPropertyChange();
        change.appPackage = "com.example";
        new TaskRunnable(change, bridge, 7).run();
        new TaskRunnable(bridge.service, (Runnable) () -> { }, 12).run();
        // The two different ids passed through kind 8 count as one id change in total, the first
        // of the three values checked below.
        new TaskRunnable(core.events, "id-1", 8).run();
        new TaskRunnable(core.events, "id-2", 8).run();
        new TaskRunnable(Boolean.FALSE, core.events, 9).run();
        core.serviceClient.service = (id, name, screenClass, pkg) -> { };
        // Kind 10 makes one service call. Kind 11 with a ComponentName then clears the client's
        // service, so it reads null.
        new TaskRunnable(null, core.serviceClient, 10).run();
        RemoteServiceConnection connection = new RemoteServiceConnection();
        connection.client = core.serviceClient;
        new TaskRunnable(new ComponentName("p", "c"), connection, 11).run();
        assertEquals("1 1 null", core.appIdentity.idChanges + " " + core.serviceClient.serviceCalls + " " + core.serviceClient.service);

        AppMeasurementDynamiteService dynamite = new AppMeasurementDynamiteService();
        dynamite.core = core;
        RemoteHandle interceptor = new RemoteHandle(messengerBinder());
        // Kind 13 accepts the same interceptor twice, but a different interceptor throws
        // IllegalStateException.
        new TaskRunnable(interceptor, dynamite, 13).run();
        new TaskRunnable(interceptor, dynamite, 13).run();
        assertThrows(IllegalStateException.class, () -> new TaskRunnable(new RemoteHandle(messengerBinder()), dynamite, 13).run());
    }
}

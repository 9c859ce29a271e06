/*
 * Checks how the task classes route work to MeasurementService: the service records each call as a
 * name-and-arguments list in service.calls, and each test runs tasks or callables, selected by a
 * trailing kind number, then compares that log or the returned values. The tests also cover
 * one-time initialization, default-parameter storage, the remote client path with its error
 * logging and waiter notification, and ServiceWorker's error events.
 */
package app.analytics.internal;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTasksTest {
    private final MeasurementService service = new MeasurementService();
    private final ServiceOwner owner = new ServiceOwner(service);
    private final AppInfo app = new AppInfo("com.example", "G110");

    /**
     * Builds one expected entry of service.calls: the method name followed by its arguments.
     */
    private List<Object> call(Object... parts) {
        return Arrays.asList(parts);
    }

    @Test
    public void consentTasksPersistOnlyAChangedConsent() {
        // Kinds 0, 1, 7 and 2 map to persistAppInfo, registerApp, resetApp and persistAppInfo, as
        // the expected list shows in order.
        new ConsentTask(owner, app, 0).run();
        new ConsentTask(owner, app, 1).run();
        new ConsentTask(owner, app, 7).run();
        new ConsentTask(owner, app, 2).run();
        // An equal AppInfo with the same consent string records no call, while granted, which
        // differs only in its consent string, is persisted; six runs therefore give five entries.
        new ConsentTask(owner, new AppInfo("com.example", "G110"), 2).run();
        AppInfo granted = new AppInfo("com.example", "G1-1");
        new ConsentTask(owner, granted, 2).run();
        assertEquals(Arrays.asList(call("persistAppInfo", app), call("registerApp", app), call("resetApp", app),
                call("persistAppInfo", app), call("persistAppInfo", granted)), service.calls);
        // An empty package name with a null consent string is rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new ConsentTask(owner, new AppInfo("", null), 1).run());
    }

    @Test
    public void queriesAndTheConsentGatedInstanceId() throws Exception {
        // Before a database is set, the query path throws NullPointerException.
        assertThrows(NullPointerException.class, () -> new DatabaseQueryCallable(owner, "a", "o", "n", 0).call());
        service.database = new Database(service);
        for (int kind = 0; kind < 4; kind++) {
            // Kinds 0 and 1 query events and kinds 2 and 3 query user properties, all with the
            // same three arguments.
            new DatabaseQueryCallable(owner, "a", "o", "n", kind).call();
        }
        assertEquals(Arrays.asList(call("queryEvents", "a", "o", "n"), call("queryEvents", "a", "o", "n"),
                call("queryUserProperties", "a", "o", "n"), call("queryUserProperties", "a", "o", "n")), service.calls);

        service.appInstanceIds.put("com.example", "iid-1");
        // Kind 0 returns the stored id as is, while kind 1 gates it on consent: "G1-1" returns it,
        // app's "G110" returns null, and once a "G1-0" time slot is set for the package even
        // "G1-1" returns null.
        assertEquals("iid-1", new ResultCallable(owner, "com.example", 0).call());
        assertEquals("iid-1", new ResultCallable(service, new AppInfo("com.example", "G1-1"), 1).call());
        assertNull(new ResultCallable(service, app, 1).call());
        service.setTimeSlot("com.example", TimeSlot.fromString("G1-0"));
        assertNull(new ResultCallable(service, new AppInfo("com.example", "G1-1"), 1).call());
    }

    @Test
    public void aServiceInitializesOnceAndSavesDefaultParams() {
        Database database = new Database(service);
        // writableDatabase is refused before initialize, and a second initialize is refused as
        // well.
        assertThrows(IllegalStateException.class, database::writableDatabase);
        database.initialize();
        assertThrows(IllegalStateException.class, database::initialize);
        InitializableService flaky = new InitializableService(service) {
            int tries;

            @Override
            public void onInitialize() {
                if (tries++ == 0) {
                    throw new IllegalStateException("first try");
                }
            }
        };
        // The first onInitialize throws and the second succeeds, so a failed initialize leaves the
        // service able to retry.
        assertThrows(IllegalStateException.class, flaky::initialize);
        flaky.initialize();
        // Both counters read 2 because database and flaky were each constructed once and each
        // initialized once successfully.
        assertEquals("2 2", service.constructedCount + " " + service.initializedCount);

        service.database = database;
        Bundle extras = new Bundle();
        extras.putString("tier", "gold");
        extras.putInt("count", 1);
        new ServiceTask(owner, "app1", extras, 0).run();
        Cursor row = database.writableDatabase().rawQuery("SELECT parameters FROM default_event_params WHERE app_id = 'app1'", null);
        assertTrue(row.moveToFirst());
        // Only the string extra appears in the stored blob, as "tier=gold;", yet the caller's
        // bundle still holds "count", so kind 0 stores without removing keys from extras.
        assertEquals("tier=gold;", new String(row.getBlob(0)));
        assertTrue(extras.containsKey("count"));
    }

    @Test
    public void theClientFetchesAndSendsThroughTheRemoteService() throws Exception {
        ClientHolder holder = new ClientHolder();
        boolean[] down = {false};
        Bundle[] sent = {null};
        holder.client = new AppInstanceIdClient() {
            @Override
            public String fetchAppInstanceId(AppInfo info) throws RemoteException {
                if (down[0]) throw new RemoteException("down");
                return "iid-9";
            }

            @Override
            public void sendDefaultParams(Bundle params, AppInfo info) throws RemoteException {
                if (down[0]) throw new RemoteException("down");
                sent[0] = params;
            }
        };
        AtomicReference<String> ref = new AtomicReference<>();
        // After the kind 5 and kind 6 runs, ref, the cached id and params.lastAppInstanceId all
        // hold "iid-9"; with a "G1-0" consent, kind 5 then leaves ref null.
        new ServiceTask(holder, ref, (Object) app, 5).run();
        new ServiceTask(holder, app, (Object) null, 6).run();
        assertEquals("iid-9 iid-9 iid-9", ref.get() + " " + holder.components.appInstanceIds.cachedAppInstanceId.get() + " "
                + holder.components.params.lastAppInstanceId);
        holder.components.diagnostics.consent = TimeSlot.fromString("G1-0");
        new ServiceTask(holder, ref, (Object) app, 5).run();
        assertNull(ref.get());

        holder.components.diagnostics.consent = TimeSlot.fromString(null);
        down[0] = true;
        CountDownLatch waiting = new CountDownLatch(1);
        // The latch is counted down while the waiter holds ref's monitor, so the task can notify
        // only after wait has released it; the waiter ending well within 10 s shows that a failed
        // fetch still notifies.
        Thread waiter = new Thread(() -> {
            synchronized (ref) {
                waiting.countDown();
                try {
                    ref.wait(10000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        waiter.start();
        waiting.await();
        new ServiceTask(holder, ref, (Object) app, 5).run();
        waiter.join(3000);
        assertFalse(waiter.isAlive());
        assertEquals("Failed to get app instance id: android.os.RemoteException: down", holder.components.logger.errorLogger.messages.get(0));

        Bundle params = new Bundle();
        new ServiceTask(holder, app, params).run();
        down[0] = false;
        // The send fails once while the client is down and succeeds once it is up; the same Bundle
        // instance reaches the client, and only the two failures are logged.
        new ServiceTask(holder, app, params).run();
        assertSame(params, sent[0]);
        assertEquals(2, holder.components.logger.errorLogger.messages.size());
    }

    @Test
    public void schedulingEventsAndErrorEvents() {
        UserPropertyTask task = new UserPropertyTask();
        // A property with no value schedules a plain task; once value is set, the same kind
        // schedules a task with result.
        new ServiceTask(owner, task, app, 1).run();
        task.property.value = "v";
        new ServiceTask(owner, task, app, 1).run();
        ListenerTask listener = new ListenerTask();
        new ServiceTask(owner, listener, app, 4).run();
        Event event = new Event("e", new EventParams(new Bundle()), "app", 1L);
        new ServiceTask(owner, event, "app1").run();
        assertEquals(Arrays.asList(call("scheduleTask", task, app), call("scheduleTaskWithResult", task, app),
                call("scheduleListener", listener, app), call("processEvent", event, "app1")), service.calls);

        ServiceWorker worker = new ServiceWorker();
        worker.service = service;
        Bundle extras = new Bundle();
        extras.putString("_ev", "bad");
        new ServiceTask(worker, "app1", extras, 9).run();
        Event error = (Event) service.calls.get(4).get(1);
        // A "_ev" extra makes the worker emit a "_err" event with origin "auto" that keeps "_ev"
        // as a param; it is the fifth recorded call.
        assertEquals("_err auto bad", error.name + " " + error.origin + " " + error.params.getParam("_ev"));
    }
}

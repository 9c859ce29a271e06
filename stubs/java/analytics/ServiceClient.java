// Stand-in for the bundled measurement SDK's client of the measurement service: plain, keeps what it is asked.
package analytics;

import android.content.ComponentName;

import java.util.concurrent.atomic.AtomicReference;

public class ServiceClient extends CoreComponent {
    public RemoteService service;
    public AtomicReference<String> requestedId;
    public Runnable waiting;
    public ComponentName disconnectedFrom;
    public int serviceCalls;

    public ServiceClient(MeasurementCore core) {
        super(core);
    }

    public static void handleDisconnect(ServiceClient client, ComponentName name) {
        client.service = null;
        client.disconnectedFrom = name;
    }

    public void disconnect() {
        service = null;
    }

    public void resetService() {
    }

    public void requestAppInstanceId(AtomicReference<String> result) {
        requestedId = result;
    }

    public AppSnapshot buildSnapshot(boolean full) {
        return new AppSnapshot();
    }

    public void runWhenConnected(Runnable task) {
        if (service != null) {
            task.run();
        } else {
            waiting = task;
        }
    }

    public void onServiceCall() {
        serviceCalls++;
    }
}

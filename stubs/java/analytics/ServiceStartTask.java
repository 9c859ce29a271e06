// Stand-in for the bundled measurement SDK's service start call: plain, nothing to send to here.
package analytics;

public class ServiceStartTask implements Runnable {
    public final ServiceClient client;
    public final AppSnapshot snapshot;
    public final android.os.Bundle params;

    public ServiceStartTask(ServiceClient client, AppSnapshot snapshot, android.os.Bundle params) {
        this.client = client;
        this.snapshot = snapshot;
        this.params = params;
    }

    @Override
    public void run() {
    }
}

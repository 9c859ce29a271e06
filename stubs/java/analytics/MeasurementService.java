// Stand-in for the bundled measurement SDK's remote-service side: plain.
package analytics;

import java.util.HashMap;
import java.util.List;

public class MeasurementService {
    public final HashMap<String, AppSnapshot> snapshots = new HashMap<>();
    public final MeasurementWorker worker = new MeasurementWorker();
    public List<Runnable> pendingTasks;

    public void ensureReady() {
    }

    public MeasurementWorker getWorker() {
        return worker;
    }

    public AppSnapshot getAppSnapshot(String packageName) {
        return snapshots.get(packageName);
    }

    public void clearProperty(UserPropertyChange change, AppSnapshot snapshot) {
    }

    public void applyProperty(UserPropertyChange change, AppSnapshot snapshot) {
    }

    public void processQueue() {
    }
}

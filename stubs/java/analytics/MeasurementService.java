// Stand-in for the bundled measurement SDK's remote-service side: plain, records each call.
package analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MeasurementService {
    public final HashMap<String, AppSnapshot> snapshots = new HashMap<>();
    public final MeasurementWorker worker = new MeasurementWorker();
    public final ArrayList<List<Object>> calls = new ArrayList<>();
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
        calls.add(Arrays.asList("clearProperty", change, snapshot));
    }

    public void applyProperty(UserPropertyChange change, AppSnapshot snapshot) {
        calls.add(Arrays.asList("applyProperty", change, snapshot));
    }

    public void processQueue() {
        calls.add(Arrays.asList("processQueue"));
    }
}

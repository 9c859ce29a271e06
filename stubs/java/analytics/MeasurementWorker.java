// Stand-in for the bundled measurement SDK's worker thread: plain, keeps what is posted to it.
package analytics;

import java.util.ArrayList;

public class MeasurementWorker {
    public final ArrayList<Runnable> posted = new ArrayList<>();

    public void checkOnWorkerThread() {
    }

    public void post(Runnable task) {
        posted.add(task);
    }
}

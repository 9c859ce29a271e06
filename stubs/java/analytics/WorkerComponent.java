// Stand-in for the bundled measurement SDK's component that owns a worker.
package analytics;

public class WorkerComponent {
    public final MeasurementWorker worker = new MeasurementWorker();

    public void prepare() {
    }

    public MeasurementWorker getWorker() {
        return worker;
    }
}

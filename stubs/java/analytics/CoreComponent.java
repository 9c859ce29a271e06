// Stand-in for the bundled measurement SDK's component base: its core and "initialized" state.
package analytics;

public class CoreComponent {
    public final MeasurementCore core;
    public boolean initialized;

    public CoreComponent(MeasurementCore core) {
        this.core = core;
    }

    public void initialize() {
        core.markComponentInitialized();
        initialized = true;
    }

    public void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public void checkOnWorkerThread() {
    }
}

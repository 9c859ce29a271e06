/*
 * Base for services with a one-time initialize step; it counts constructions and successful
 * initializations on the host.
 */
package app.analytics.internal;

public abstract class InitializableService extends ServiceHolder {
    public boolean initialized;

    public InitializableService(MeasurementService host) {
        super(host);
        host.constructedCount++;
    }

    public final void checkInitialized() {
        if(!this.initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public final void initialize() {
        if(this.initialized) {
            throw new IllegalStateException("Can\'t initialize twice");
        }

        // onInitialize runs before the count and flag are set, so if it throws, the service stays
        // uninitialized and initialize may be called again.
        this.onInitialize();
        this.service.initializedCount = this.service.initializedCount + 1;
        this.initialized = true;
    }

    public abstract void onInitialize();
}

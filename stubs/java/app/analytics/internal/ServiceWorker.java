// Stand-in for the bundled measurement SDK's worker: its service.
package app.analytics.internal;

public class ServiceWorker {
    public MeasurementService service;
}

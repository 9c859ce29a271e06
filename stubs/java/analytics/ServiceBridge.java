// Stand-in for the bundled measurement SDK's service binder: its service.
package analytics;

public class ServiceBridge {
    public MeasurementService service;
}

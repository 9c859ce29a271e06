/*
 * Base that passes the service's params up and keeps the service for subclasses.
 */
package app.analytics.internal;

public class ServiceHolder extends BaseService {
    public final MeasurementService service;

    public ServiceHolder(MeasurementService service) {
        super(service.params);
        this.service = service;
    }
}

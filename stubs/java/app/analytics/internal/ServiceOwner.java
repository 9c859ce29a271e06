// Stand-in for the bundled measurement SDK's service owner: plain, keeps the events forwarded to it.
package app.analytics.internal;

import java.util.ArrayList;

public class ServiceOwner {
    public final MeasurementService service;
    public final ArrayList<Event> forwarded = new ArrayList<>();

    public ServiceOwner(MeasurementService service) {
        this.service = service;
    }

    public void forwardEvent(Event event, AppInfo info) {
        forwarded.add(event);
    }
}

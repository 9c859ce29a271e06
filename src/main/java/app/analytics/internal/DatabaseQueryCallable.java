/*
 * Runs one database lookup for an app id, origin and name on behalf of the owning service; kind
 * picks the query. Kinds 0 and 1 both return queryEvents, and any other kind returns
 * queryUserProperties. Each path first calls checkThread and null-checks the service's database.
 */
package app.analytics.internal;

import java.util.concurrent.Callable;

public final class DatabaseQueryCallable implements Callable {

    public final int kind;

    public final ServiceOwner owner;

    /**
     * appId, origin and name are passed to the query unchanged, in that order.
     */
    public final String appId;

    public final String origin;

    public final String name;

    public DatabaseQueryCallable(ServiceOwner owner, String appId, String origin, String name, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.appId = appId;
        this.origin = origin;
        this.name = name;
    }

    @Override
    public final Object call() {
        // Kind 2 and any other value, such as 5, take the same queryUserProperties path, so only 0
        // and 1 reach queryEvents.
        switch (kind) {
            case 0:
                MeasurementService service = owner.service;
                service.checkThread();
                Database database = service.database;
                MeasurementService.checkNotNull(database);
                return database.queryEvents(appId, origin, name);
            case 1:
                MeasurementService serviceNew = owner.service;
                serviceNew.checkThread();
                Database databaseNew = serviceNew.database;
                MeasurementService.checkNotNull(databaseNew);
                return databaseNew.queryEvents(appId, origin, name);
            case 2:
                MeasurementService serviceNewest = owner.service;
                serviceNewest.checkThread();
                Database databaseNewest = serviceNewest.database;
                MeasurementService.checkNotNull(databaseNewest);
                return databaseNewest.queryUserProperties(appId, origin, name);
            default: 
                MeasurementService serviceNewest2 = owner.service;
                serviceNewest2.checkThread();
                Database databaseNewest2 = serviceNewest2.database;
                MeasurementService.checkNotNull(databaseNewest2);
                return databaseNewest2.queryUserProperties(appId, origin, name);
        }
    }
}

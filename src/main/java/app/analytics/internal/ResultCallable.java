/*
 * Computes one of two results: with kind 0, the stored app instance id for an app id; otherwise, a
 * registered app's instance id if storage consent allows it. The meaning of first and second
 * depends on kind, since each branch casts them differently.
 */
package app.analytics.internal;

import java.util.concurrent.Callable;

import common.Preconditions;

public final class ResultCallable implements Callable {

    public final int kind;

    public final Object first;

    public final Object second;

    public ResultCallable(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                ServiceOwner owner = (ServiceOwner) first;
                MeasurementService service = owner.service;
                service.checkThread();
                Database database = service.database;
                MeasurementService.checkNotNull(database);
                String appId = (String) second;
                return database.queryAppInstanceId(appId);
            default: 
                MeasurementService serviceNew = (MeasurementService) first;
                AppInfo appInfo = (AppInfo) second;
                String name = appInfo.packageName;
                Preconditions.checkNotNull(name);
                TimeSlot cons = serviceNew.getTimeSlot(name);
                ConsentType storage = ConsentType.ANALYTICS_STORAGE;
                String result;
                // Both the stored consent for the package and the consent string in the AppInfo
                // must grant analytics storage. The string is parsed only when the stored consent
                // passes, and either denial returns null without registering.
                if (cons.isGranted(storage) && TimeSlot.fromString(appInfo.consentSettings).isGranted(storage)) {
                    result = serviceNew.registerApp(appInfo).getAppInstanceId();
                } else {
                    serviceNew.logger().infoLogger.log("Analytics storage consent denied. Returning null app instance id");
                    result = null;
                }
                return result;
        }
    }
}

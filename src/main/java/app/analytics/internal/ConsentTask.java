/*
 * Runs one of four consent-related actions on the owner's service, chosen by kind: 0 persists the
 * app info, 1 registers the app, 2 replaces the stored consent for the package, and any other kind
 * resets the app. Every branch calls checkThread first. Kinds 1 and 2 also require the worker
 * thread and a ready service, and reject an empty package name.
 */
package app.analytics.internal;

import common.Preconditions;

public final class ConsentTask implements Runnable {
    public final int kind;
    public final ServiceOwner owner;
    public final AppInfo appInfo;

    public ConsentTask(ServiceOwner owner, AppInfo appInfo, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.appInfo = appInfo;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MeasurementService serviceThree = this.owner.service;
                serviceThree.checkThread();
                serviceThree.persistAppInfo(this.appInfo);
                return;
            case 1:
                MeasurementService serviceTwo = this.owner.service;
                serviceTwo.checkThread();
                serviceTwo.executor().checkOnWorkerThread();
                serviceTwo.assertReady();
                AppInfo info = this.appInfo;
                Preconditions.checkNotEmpty(info.packageName);
                serviceTwo.registerApp(info);
                return;
            case 2:
                MeasurementService service = this.owner.service;
                service.checkThread();
                service.executor().checkOnWorkerThread();
                service.assertReady();
                AppInfo input = this.appInfo;
                Preconditions.checkNotEmpty(input.packageName);
                TimeSlot newConsent = TimeSlot.fromString(input.consentSettings);
                String packageName = input.packageName;
                // The stored consent must be read before setTimeSlot overwrites it, because it is
                // the baseline for the change check below.
                TimeSlot storedConsent = service.getTimeSlot(packageName);
                service.logger().infoLogger.logArgs(packageName, newConsent, "Setting consent, package, consent");
                service.setTimeSlot(packageName, newConsent);
                // The comparison covers only the consent types present in the new settings. When
                // nothing changed, the stored consent is still replaced, but the app info is not
                // persisted.
                boolean isDiff = newConsent.isChangedFrom(storedConsent, newConsent.statuses.keySet().toArray(new ConsentType[0]));
                if (isDiff) {
                    service.persistAppInfo(input);
                    break;
                }
                break;
            default: 
                MeasurementService serviceOne = this.owner.service;
                serviceOne.checkThread();
                serviceOne.resetApp(this.appInfo);
                return;
        }
    }
}

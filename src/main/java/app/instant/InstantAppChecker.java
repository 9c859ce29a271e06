/*
 * Tells whether the app on the other side of the current Binder call is an instant app, and offers
 * a thin PackageInfo lookup; both go through the stored Context's PackageManager.
 */
package app.instant;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

public final class InstantAppChecker {
    public final Context context;

    public InstantAppChecker(Context context) {
        this.context = context;
    }

    public final PackageInfo queryPackageInfo(int flags, String packageName) throws PackageManager.NameNotFoundException {
        return context.getPackageManager()
                .getPackageInfo(packageName, flags);
    }

    /**
     * @return 호출한 앱이 인스턴트 앱이면 true, 일반 앱이면 false입니다.
     */
    public final boolean isCallerInstantApp() {
        // getCallingUid returns this process's own uid when no incoming IPC is being handled, so
        // that case is checked against this app itself.
        int callingUid = Binder.getCallingUid();

        if (Process.myUid() == callingUid) {
            return InstantAppUtils.isInstantApp(context);
        }

        PackageManager pm = context.getPackageManager();
        String callingPackage = pm.getNameForUid(callingUid);

        // getNameForUid gives null for a uid with no package, and such a caller is reported as not
        // instant.
        if (callingPackage != null)
            return pm.isInstantApp(callingPackage);
        else
            return false;
    }
}

// Stand-in for the bundled measurement SDK's utilities.
package analytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicLong;

public class MeasurementUtils extends CoreComponent {
    public final AtomicLong randomSeed = new AtomicLong();

    public MeasurementUtils(MeasurementCore core) {
        super(core);
    }

    public boolean checkEventName(String kind, String name) {
        return name != null && name.matches("[A-Za-z][A-Za-z0-9_]{0,39}");
    }

    public boolean hasPermission(String permission) {
        return core.context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReceiverEnabled(Context context) {
        try {
            return context.getPackageManager().getReceiverInfo(new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementReceiver"), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Changed only when an id was stored and differs from the current one (the GMP id decides when either has one).
    public static boolean appIdsChanged(String gmpAppId, String storedGmpAppId, String admobAppId, String storedAdmobAppId) {
        if (!TextUtils.isEmpty(gmpAppId) || !TextUtils.isEmpty(storedGmpAppId)) {
            return !TextUtils.isEmpty(storedGmpAppId) && !storedGmpAppId.equals(gmpAppId);
        }
        return !TextUtils.isEmpty(storedAdmobAppId) && !storedAdmobAppId.equals(admobAppId);
    }
}

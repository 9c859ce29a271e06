// Stand-in for the bundled measurement SDK's environment helpers.
package analytics;

import android.content.Context;
import android.os.Looper;

public class EnvironmentUtils {
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // The "google_app_id" string resource, or null when the app has none.
    public static String resolveGoogleAppId(Context context, String resourcePackage) {
        int id = context.getResources().getIdentifier("google_app_id", "string", resourcePackage != null ? resourcePackage : context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}

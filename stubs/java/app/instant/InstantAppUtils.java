// Stand-in for the bundled SDK's instant-app check of this app.
package app.instant;

public class InstantAppUtils {
    public static boolean isInstantApp(android.content.Context context) {
        return context.getPackageManager().isInstantApp();
    }
}

// Stand-in for the bundled measurement SDK's resource package lookup: the app's own package.
package analytics;

public class ResourcePackages {
    public static String resolve(android.content.Context context) {
        return context.getPackageName();
    }
}

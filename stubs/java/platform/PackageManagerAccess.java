// Stand-in for the bundled SDK's package-manager wrapper (same as app.instant.ContextProvider).
package platform;

public class PackageManagerAccess {
    public static app.instant.ContextProvider of(android.content.Context context) {
        return app.instant.ContextProvider.get(context);
    }
}

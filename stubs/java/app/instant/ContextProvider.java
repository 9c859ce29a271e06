// Stand-in for the bundled SDK's package-manager wrapper: holds the application context.
package app.instant;

import android.content.Context;

public class ContextProvider {
    public final Context context;

    public ContextProvider(Context context) {
        this.context = context;
    }

    public static ContextProvider get(Context context) {
        Context app = context.getApplicationContext();
        return new ContextProvider(app != null ? app : context);
    }

    public boolean isInstantApp() {
        return InstantAppUtils.isInstantApp(context);
    }
}

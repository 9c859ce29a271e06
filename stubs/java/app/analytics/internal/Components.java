// Stand-in for the bundled measurement SDK's shared components, and their null checks.
package app.analytics.internal;

import common.Preconditions;

public class Components {
    public Logger logger = new Logger();
    public ParamsHelper params = new ParamsHelper();
    public Names names = new Names();
    public Diagnostics diagnostics = new Diagnostics();
    public AppInstanceIdStore appInstanceIds = new AppInstanceIdStore();

    public static void checkLogger(Logger logger) {
        Preconditions.checkNotNull(logger);
    }

    public static void checkComponent(Object component) {
        Preconditions.checkNotNull(component);
    }

    public static void checkStore(AppInstanceIdStore store) {
        Preconditions.checkNotNull(store);
    }

    // Formats names for log lines: plain, as given.
    public static class Names {
        public Object formatName(String name) {
            return name;
        }

        public Object formatAppId(String appId) {
            return appId;
        }
    }
}

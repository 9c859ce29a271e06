// Stand-in for the bundled measurement SDK's config store: per-app configs and loaded event-editing engines.
package app.analytics.internal;

import collection.ConfigMap;

public class Configs {
    public final ConfigMap configMap = new ConfigMap();
    public final EesStore store = new EesStore();

    public static class EesStore extends java.util.HashMap<String, Object> {
        public Object lookup(String appId) {
            return get(appId);
        }
    }
}

// Stand-in for the bundled SDK's per-app settings store: keeps what it was given.
package config;

public class SettingsStore {
    public final android.content.Context context;
    public final String key;
    public final events.EventSink sink;

    public SettingsStore(android.content.Context context, String key, events.EventSink sink) {
        this.context = context;
        this.key = key;
        this.sink = sink;
    }
}

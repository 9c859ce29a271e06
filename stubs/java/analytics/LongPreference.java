// Stand-in for the bundled measurement SDK's long preference (0 when unset).
package analytics;

public class LongPreference {
    public final PreferenceStore store;
    public final String key;

    public LongPreference(PreferenceStore store, String key) {
        this.store = store;
        this.key = key;
    }

    public long get() {
        return store.getSharedPreferences().getLong(key, 0L);
    }

    public void set(long value) {
        store.getSharedPreferences().edit().putLong(key, value).apply();
    }
}

// Stand-in for the bundled measurement SDK's string preference.
package analytics;

public class StringPreference {
    public final PreferenceStore store;
    public final String key;

    public StringPreference(PreferenceStore store, String key) {
        this.store = store;
        this.key = key;
    }

    public String get() {
        return store.getSharedPreferences().getString(key, null);
    }

    public void set(String value) {
        store.getSharedPreferences().edit().putString(key, value).apply();
    }
}

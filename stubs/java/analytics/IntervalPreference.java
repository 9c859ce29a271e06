// Stand-in for the bundled measurement SDK's monitoring interval preference: plain holder.
package analytics;

public class IntervalPreference {
    public final PreferenceStore store;
    public final long interval;

    public IntervalPreference(PreferenceStore store, long interval) {
        this.store = store;
        this.interval = interval;
    }
}

// Stand-in for the bundled measurement SDK's stored state: consent and the last app-instance id.
package app.analytics.internal;

public class Diagnostics {
    public TimeSlot consent = TimeSlot.fromString(null);
    public final IdCache appInstanceIdCache = new IdCache();

    public TimeSlot consentSettings() {
        return consent;
    }

    public static class IdCache {
        public String value;

        public void save(String value) {
            this.value = value;
        }
    }
}

// Stand-in for the bundled measurement SDK's consent settings; parsed and stored as app.analytics.internal.TimeSlot's string.
package analytics;

import android.os.Bundle;

import app.analytics.internal.ConsentType;
import app.analytics.internal.TimeSlot;

public class ConsentSettings {
    public static final ConsentSettings DEFAULT = new ConsentSettings(null, null);
    public final TimeSlot slot;

    private ConsentSettings(TimeSlot slot) {
        this.slot = slot;
    }

    public ConsentSettings(Boolean adStorage, Boolean analyticsStorage) {
        this(new TimeSlot());
        put(ConsentType.AD_STORAGE, adStorage);
        put(ConsentType.ANALYTICS_STORAGE, analyticsStorage);
    }

    private void put(ConsentType type, Boolean granted) {
        if (granted != null) {
            slot.statuses.put(type, granted);
        }
    }

    public static ConsentSettings fromString(String settings) {
        return new ConsentSettings(TimeSlot.fromString(settings));
    }

    public static ConsentSettings fromBundle(Bundle bundle) {
        return new ConsentSettings(status(bundle.getString("ad_storage")), status(bundle.getString("analytics_storage")));
    }

    private static Boolean status(String value) {
        return "granted".equals(value) ? Boolean.TRUE : "denied".equals(value) ? Boolean.FALSE : null;
    }

    public boolean isGranted(ConsentType type) {
        return slot.isGranted(type);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConsentSettings && slot.statuses.equals(((ConsentSettings) o).slot.statuses);
    }

    @Override
    public int hashCode() {
        return slot.statuses.hashCode();
    }

    @Override
    public String toString() {
        return slot.toString();
    }
}

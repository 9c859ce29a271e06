// Stand-in for the bundled measurement SDK's consent settings of one app, parsed from their string:
// "G1" then one character per ConsentType ('1' granted, '0' denied, anything else unset).
package app.analytics.internal;

import java.util.EnumMap;
import java.util.Objects;

public class TimeSlot {
    public final EnumMap<ConsentType, Boolean> statuses = new EnumMap<>(ConsentType.class);

    public static TimeSlot fromString(String settings) {
        TimeSlot slot = new TimeSlot();
        if (settings != null && settings.startsWith("G1")) {
            for (int i = 2; i < settings.length() && i - 2 < ConsentType.values().length; i++) {
                char c = settings.charAt(i);
                if (c == '0' || c == '1') {
                    slot.statuses.put(ConsentType.values()[i - 2], c == '1');
                }
            }
        }
        return slot;
    }

    // Unset counts as granted.
    public boolean isGranted(ConsentType type) {
        return !Boolean.FALSE.equals(statuses.get(type));
    }

    public boolean isChangedFrom(TimeSlot other, ConsentType[] types) {
        for (ConsentType type : types) {
            if (other == null || !Objects.equals(statuses.get(type), other.statuses.get(type))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder settings = new StringBuilder("G1");
        for (ConsentType type : ConsentType.values()) {
            Boolean granted = statuses.get(type);
            settings.append(granted == null ? '-' : granted ? '1' : '0');
        }
        return settings.toString();
    }
}

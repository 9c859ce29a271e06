// Stand-in for the bundled measurement SDK's event manager: stores consent in the preferences, otherwise plain.
package analytics;

import java.util.concurrent.atomic.AtomicReference;

import remote.RemoteHandle;

public class EventManager extends CoreComponent {
    public final ConsentTracker consentTracker;
    public final AtomicReference<String> cachedAppInstanceId = new AtomicReference<>();
    public RemoteHandle eventInterceptor;
    public ConsentSettings appliedConsent;
    public Boolean measurementEnabled;
    public boolean collecting;

    public EventManager(MeasurementCore core) {
        super(core);
        consentTracker = new ConsentTracker(core);
    }

    public void setConsent(ConsentSettings settings, int source, long time) {
        core.prefs.getSharedPreferences().edit().putString("consent_settings", settings.toString()).putInt("consent_source", source).apply();
    }

    public void applyConsent(ConsentSettings settings) {
        appliedConsent = settings;
    }

    public void startCollection() {
        collecting = true;
    }

    public void setMeasurementEnabled(Boolean enabled, boolean persist) {
        measurementEnabled = enabled;
    }
}

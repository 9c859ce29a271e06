// Stand-in for the bundled measurement SDK's preferences; the start-up task opens them.
package analytics;

import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;

import common.Preconditions;

public class PreferenceStore extends CoreComponent {
    public SharedPreferences sharedPreferences;
    public boolean hasBeenOpened;
    public IntervalPreference monitor;
    public final StringPreference featureRollouts = new StringPreference(this, "feature_rollouts");
    public final StringPreference appInstanceId = new StringPreference(this, "app_instance_id");
    public final StringPreference dmaConsent = new StringPreference(this, "dma_consent_settings");
    public final LongPreference firstOpenTime = new LongPreference(this, "first_open_time");
    public final AtomicBoolean initCompleted = new AtomicBoolean();
    // No default event params are stored here.
    public final inject.ValueProvider<Bundle> defaultParams = Bundle::new;

    public PreferenceStore(MeasurementCore core) {
        super(core);
    }

    public SharedPreferences getSharedPreferences() {
        return Preconditions.checkNotNull(sharedPreferences);
    }

    public ConsentSettings consent() {
        return ConsentSettings.fromString(getSharedPreferences().getString("consent_settings", null));
    }

    // A lower source wins; 100 means none stored.
    public boolean canOverrideConsent(int source) {
        return source <= getSharedPreferences().getInt("consent_source", 100);
    }

    public void setDeferredCollection(boolean deferred) {
        getSharedPreferences().edit().putBoolean("deferred_analytics_collection", deferred).apply();
    }
}

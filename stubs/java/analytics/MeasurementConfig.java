// Stand-in for the bundled measurement SDK's config: the app's manifest metadata and the flags' defaults.
package analytics;

import android.content.pm.PackageManager;
import android.os.Bundle;

public class MeasurementConfig extends CoreComponent {
    public MeasurementConfig(MeasurementCore core) {
        super(core);
    }

    public long getVersion() {
        return 73000L;
    }

    public Bundle getMetadata() {
        try {
            return core.context.getPackageManager().getApplicationInfo(core.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public Boolean getBooleanMeta(String key) {
        Bundle metadata = getMetadata();
        return metadata != null && metadata.containsKey(key) ? metadata.getBoolean(key) : null;
    }

    // No system properties are set on this host.
    public String getSystemProperty(String key) {
        return "";
    }

    public boolean skipsPackageChecks() {
        return false;
    }

    public boolean isEnabled(String appId, ConfigFlags.Flag flag) {
        return (Boolean) flag.get(null);
    }

    public boolean hasDeferredCollectionSetting() {
        return false;
    }
}

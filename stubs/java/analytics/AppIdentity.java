// Stand-in for the bundled measurement SDK's app identity; the start-up task fills it and marks it initialized.
package analytics;

import java.util.List;

public class AppIdentity extends CoreComponent {
    public final Object param;
    public String packageName;
    public String installerPackage;
    public String versionName;
    public String googleAppId;
    public String admobAppId;
    public String appInstanceId;
    public int versionCode;
    public int instantApp;
    public long versionStamp;
    public List safelistedEvents;
    public int idChanges;

    public AppIdentity(MeasurementCore core, Object param) {
        super(core);
        this.param = param;
    }

    @Override
    public void initialize() {
    }

    public String appPackageName() {
        return packageName;
    }

    public String gmpAppId() {
        return googleAppId;
    }

    public void onAppInstanceIdChanged() {
        idChanges++;
    }
}

// Stand-in for the bundled measurement SDK's app description (a parcelable: the tasks take it as one).
package app.analytics.internal;

import android.os.Parcel;

public class AppInfo extends safeparcel.SafeParcelable {
    public String packageName;
    public String appId;
    public String consentSettings;

    public AppInfo(String packageName, String consentSettings) {
        this.packageName = packageName;
        this.appId = packageName;
        this.consentSettings = consentSettings;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(packageName);
        out.writeString(appId);
        out.writeString(consentSettings);
    }
}

// Stand-in for the bundled measurement SDK's param helper: keeps values of the types a Bundle takes here.
package app.analytics.internal;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.AppInstanceIdCallback;

public class ParamsHelper {
    public String lastAppInstanceId;

    public Object cleanValue(Object value, String name) {
        return value instanceof String || value instanceof Long || value instanceof Double || value instanceof Boolean || value instanceof Bundle ? value : null;
    }

    public void putParam(Bundle bundle, String name, Object value) {
        put(bundle, name, value);
    }

    public static void put(Bundle bundle, String name, Object value) {
        if (value instanceof Long) {
            bundle.putLong(name, (Long) value);
        } else if (value instanceof Double) {
            bundle.putDouble(name, (Double) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(name, (Boolean) value);
        } else if (value instanceof Bundle) {
            bundle.putBundle(name, (Bundle) value);
        } else if (value != null) {
            bundle.putString(name, value.toString());
        }
    }

    public void onAppInstanceIdDone(String appInstanceId, AppInstanceIdCallback callback) {
        lastAppInstanceId = appInstanceId;
    }

    public Event createEvent(String name, Bundle extras, String origin, long timestamp, boolean flag) {
        return new Event(name, new EventParams(extras != null ? new Bundle(extras) : new Bundle()), origin, timestamp);
    }
}

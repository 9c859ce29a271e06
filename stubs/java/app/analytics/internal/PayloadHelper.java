// Stand-in for the bundled measurement SDK's payload helper: converts between bundles, maps and events.
package app.analytics.internal;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.M0_2;
import com.google.android.gms.internal.measurement.b_2;

import java.util.HashMap;
import java.util.Map;

public class PayloadHelper {
    public void addParam(M0_2 builder, Object value) {
        builder.value = value;
    }

    public static HashMap bundleToMap(Bundle bundle, boolean deep) {
        HashMap map = new HashMap();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }
        return map;
    }

    public static Event toEvent(b_2 event) {
        Bundle bundle = new Bundle();
        for (Object entry : event.params.entrySet()) {
            ParamsHelper.put(bundle, (String) ((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue());
        }
        return new Event(event.a, new EventParams(bundle), "app", event.timestamp);
    }
}

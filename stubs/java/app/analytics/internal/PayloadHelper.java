// Stand-in for the bundled measurement SDK's payload helper: converts between bundles, maps and events.
package app.analytics.internal;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.EventParamBuilder;
import com.google.android.gms.internal.measurement.EditableEvent;

import java.util.HashMap;
import java.util.Map;

public class PayloadHelper {
    public void addParam(EventParamBuilder builder, Object value) {
        builder.value = value;
    }

    public static HashMap bundleToMap(Bundle bundle, boolean deep) {
        HashMap map = new HashMap();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }
        return map;
    }

    public static Event toEvent(EditableEvent event) {
        Bundle bundle = new Bundle();
        for (Object entry : event.params.entrySet()) {
            ParamsHelper.put(bundle, (String) ((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue());
        }
        return new Event(event.name, new EventParams(bundle), "app", event.timestamp);
    }
}

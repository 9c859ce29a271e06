// Stand-in for the bundled measurement SDK's event as the editing engine sees it; equal by content.
package com.google.android.gms.internal.measurement;

import java.util.Map;
import java.util.Objects;

public class b_2 {
    public final String a;
    public final long timestamp;
    public final Map params;

    public b_2(String name, long timestamp, Map params) {
        this.a = name;
        this.timestamp = timestamp;
        this.params = params;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof b_2 && a.equals(((b_2) o).a) && timestamp == ((b_2) o).timestamp && Objects.equals(params, ((b_2) o).params);
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, timestamp, params);
    }
}

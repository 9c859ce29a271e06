// Stand-in for the bundled measurement SDK's per-app event-editing config: 0 means none.
package com.google.android.gms.internal.measurement;

public class EventEditingConfig {
    public int rules;

    public int rules() {
        return rules;
    }
}

// Stand-in for the bundled measurement SDK's event as the editing engine sees it; equal by content.
package com.google.android.gms.internal.measurement;

import java.util.Map;
import java.util.Objects;

public class EditableEvent {
    public final String name;
    public final long timestamp;
    public final Map params;

    public EditableEvent(String name, long timestamp, Map params) {
        this.name = name;
        this.timestamp = timestamp;
        this.params = params;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EditableEvent && name.equals(((EditableEvent) o).name) && timestamp == ((EditableEvent) o).timestamp && Objects.equals(params, ((EditableEvent) o).params);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, timestamp, params);
    }
}

// Stand-in for the bundled measurement SDK's event-editing engine: plain, applies a set edit (none: not applied).
package com.google.android.gms.internal.measurement;

import provider.EventEditingResult;

public class EventEditingEngine {
    public final EventEditingResult result = new EventEditingResult();
    public EditableEvent edit;
    public boolean broken;

    public boolean apply(EditableEvent event) throws EventEditingException {
        if (broken) {
            throw new EventEditingException();
        }
        result.original = event;
        result.modified = edit;
        return edit != null;
    }
}

// Stand-in for the bundled measurement SDK's event-editing engine: plain, applies a set edit (none: not applied).
package com.google.android.gms.internal.measurement;

import provider.LazyProvider;

public class I_2 {
    public final LazyProvider c = new LazyProvider();
    public b_2 edit;
    public boolean broken;

    public boolean b(b_2 event) throws b0_2 {
        if (broken) {
            throw new b0_2();
        }
        c.original = event;
        c.modified = edit;
        return edit != null;
    }
}

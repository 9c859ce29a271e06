// Stand-in for the bundled measurement SDK's event-param message.
package com.google.android.gms.internal.measurement;

public class N0_2 {
    public static M0_2 v() {
        return new M0_2();
    }
}

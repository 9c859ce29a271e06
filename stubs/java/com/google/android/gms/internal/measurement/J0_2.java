// Stand-in for the bundled measurement SDK's default-event-params builder.
package com.google.android.gms.internal.measurement;

public class J0_2 {
    public boolean k;
    public Object j = new K0_2();

    public void k() {
    }

    public void n(M0_2 param) {
        ((K0_2) j).params.add(param);
    }

    public Object i() {
        return j;
    }
}

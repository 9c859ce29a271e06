// Stand-in for the bundled measurement SDK's event-param builder.
package com.google.android.gms.internal.measurement;

public class M0_2 {
    public String name;
    public Object value;

    public void m(String name) {
        this.name = name;
    }
}

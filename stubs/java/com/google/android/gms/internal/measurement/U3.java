// Stand-in for the bundled measurement SDK's phenotype flag: holder j, flag i, value a() (no flag set here).
package com.google.android.gms.internal.measurement;

public class U3 {
    public static final U3 j = new U3();
    public final U3 i = this;

    public Object a() {
        return null;
    }
}

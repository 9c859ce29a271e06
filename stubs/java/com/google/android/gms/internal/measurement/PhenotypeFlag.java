// Stand-in for the bundled measurement SDK's phenotype flag: holder, flag, value get() (no flag set here).
package com.google.android.gms.internal.measurement;

public class PhenotypeFlag {
    public static final PhenotypeFlag holder = new PhenotypeFlag();
    public final PhenotypeFlag flag = this;

    public Object get() {
        return null;
    }
}

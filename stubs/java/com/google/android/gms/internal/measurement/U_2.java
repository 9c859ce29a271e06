// Stand-in for the bundled measurement SDK's init parameters: the consent bundle.
package com.google.android.gms.internal.measurement;

public class U_2 {
    public android.os.Bundle o;
}

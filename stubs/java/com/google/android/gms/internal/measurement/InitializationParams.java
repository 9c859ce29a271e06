// Stand-in for the bundled measurement SDK's init parameters: the consent bundle.
package com.google.android.gms.internal.measurement;

public class InitializationParams {
    public android.os.Bundle consentBundle;
}

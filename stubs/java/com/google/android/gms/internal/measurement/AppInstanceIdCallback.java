// Stand-in for the bundled measurement SDK's app-instance-id callback type.
package com.google.android.gms.internal.measurement;

public interface AppInstanceIdCallback {
}

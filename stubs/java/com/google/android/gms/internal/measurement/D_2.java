// Stand-in for the bundled measurement SDK's install-referrer service interface.
package com.google.android.gms.internal.measurement;

public interface D_2 {
    android.os.Bundle h(android.os.Bundle request) throws android.os.RemoteException;
}

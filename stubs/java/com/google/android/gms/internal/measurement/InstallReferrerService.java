// Stand-in for the bundled measurement SDK's install-referrer service interface.
package com.google.android.gms.internal.measurement;

public interface InstallReferrerService {
    android.os.Bundle getInstallReferrer(android.os.Bundle request) throws android.os.RemoteException;
}

// Stand-in for the bundled measurement SDK's remote service interface.
package app.analytics.internal;

import android.os.Bundle;
import android.os.RemoteException;

public interface AppInstanceIdClient {
    String fetchAppInstanceId(AppInfo info) throws RemoteException;

    void sendDefaultParams(Bundle params, AppInfo info) throws RemoteException;
}

// Stand-in for the bundled messenger IPC client's remote end: a Messenger over a bound binder.
package remote;

import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

public class RemoteHandle {
    public final Messenger messenger;

    public RemoteHandle(IBinder binder) throws RemoteException {
        String descriptor = binder.getInterfaceDescriptor();
        if (!"android.os.IMessenger".equals(descriptor)) {
            throw new RemoteException("Invalid interface descriptor: " + descriptor);
        }
        messenger = new Messenger(binder);
    }
}

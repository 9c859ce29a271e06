// Stand-in for the bundled messenger IPC connection: pending requests by id, failed together; unbinds once idle.
package tasks;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.SparseArray;

import app.connection.ServiceConnectionTracker;
import ipc.RequestException;
import remote.RemoteHandle;

public class ClientConnection implements ServiceConnection {
    // 0 idle, 1 binding, 2 bound, 3 unbinding, 4 failed
    public int state;
    public String failure;
    public RemoteHandle messenger;
    public final MessengerClient client;
    public final SparseArray<PendingRequest> pendingRequests = new SparseArray<>();

    public ClientConnection(MessengerClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        client.executor.execute(new TaskRunnable(this, binder, 0));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fail("Service disconnected");
    }

    public synchronized void fail(String reason) {
        failure = reason;
        if (state == 1 || state == 2) {
            ServiceConnectionTracker.getInstance().unbindService(client.context, this);
        }
        state = 4;
        for (int i = 0; i < pendingRequests.size(); i++) {
            pendingRequests.valueAt(i).fail(new RequestException(reason, null));
        }
        pendingRequests.clear();
    }

    public synchronized void unbindIfIdle() {
        if (state == 2 && pendingRequests.size() == 0) {
            state = 3;
            ServiceConnectionTracker.getInstance().unbindService(client.context, this);
        }
    }
}

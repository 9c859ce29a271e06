// Stand-in for the bundled messenger IPC client's send step; this stand-in queues no requests, so it has nothing to send.
package tasks;

public class ConnectionTask implements Runnable {
    public final ClientConnection connection;
    public final int kind;

    public ConnectionTask(ClientConnection connection, int kind) {
        this.connection = connection;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}

// Stand-in for the bundled messenger IPC client: the context it binds with and the executor it runs on.
package tasks;

public class MessengerClient {
    public final android.content.Context context;
    public final java.util.concurrent.Executor executor;

    public MessengerClient(android.content.Context context, java.util.concurrent.Executor executor) {
        this.context = context;
        this.executor = executor;
    }
}

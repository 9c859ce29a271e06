// Stand-in for the bundled tasks library's FailureListener holder; TaskRunnable calls the listener under its lock.
package async;

public class FailureDispatcher {
    public final Object lock = new Object();
    public final FailureListener listener;

    public FailureDispatcher(FailureListener listener) {
        this.listener = listener;
    }
}

// Stand-in for the bundled tasks library's SuccessListener holder; TaskRunnable calls the listener under its lock.
package async;

public class SuccessDispatcher {
    public final Object lock = new Object();
    public final SuccessListener listener;

    public SuccessDispatcher(SuccessListener listener) {
        this.listener = listener;
    }
}

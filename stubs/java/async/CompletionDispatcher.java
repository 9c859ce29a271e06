// Stand-in for the bundled tasks library's CompleteListener holder; TaskRunnable calls the listener under its lock.
package async;

public class CompletionDispatcher {
    public final Object lock = new Object();
    public final CompleteListener listener;

    public CompletionDispatcher(CompleteListener listener) {
        this.listener = listener;
    }
}

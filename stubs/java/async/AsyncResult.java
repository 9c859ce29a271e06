// Stand-in for the bundled tasks library's task: holds one outcome and calls its listeners, through TaskRunnable's dispatch kinds.
package async;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

import tasks.TaskRunnable;

public class AsyncResult {
    protected boolean complete;
    protected boolean canceled;
    protected Object result;
    protected Exception exception;
    private final ArrayList<Object[]> listeners = new ArrayList<>();

    public synchronized boolean isCanceled() {
        return canceled;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /**
     * Returns null before completion, whereas the tasks library's getResult throws
     * IllegalStateException on an incomplete task.
     */
    public synchronized Object getResult() {
        if (canceled) {
            throw new CancellationException("Task is already canceled.");
        }
        if (exception != null) {
            throw new ResultExecutionException(exception);
        }
        return result;
    }

    public AsyncResult addSuccessListener(Executor executor, SuccessListener listener) {
        return listen(executor, new SuccessDispatcher(listener), 18);
    }

    public AsyncResult addFailureListener(Executor executor, FailureListener listener) {
        return listen(executor, new FailureDispatcher(listener), 17);
    }

    public AsyncResult addCancelListener(Executor executor, CancelListener listener) {
        return listen(executor, listener, 0);
    }

    public AsyncResult addCompleteListener(Executor executor, CompleteListener listener) {
        return listen(executor, new CompletionDispatcher(listener), 16);
    }

    private AsyncResult listen(Executor executor, Object listener, int kind) {
        Object[] entry = {executor, listener, kind};
        synchronized (this) {
            if (!complete) {
                listeners.add(entry);
                return this;
            }
        }
        deliver(entry);
        return this;
    }

    // Keeps the first outcome only; false when one was already set.
    protected boolean finish(Object value, Exception error, boolean cancel) {
        synchronized (this) {
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
            exception = error;
            canceled = cancel;
        }
        for (Object[] entry : listeners) {
            deliver(entry);
        }
        listeners.clear();
        return true;
    }

    private void deliver(Object[] entry) {
        int kind = (Integer) entry[2];
        boolean failed = exception != null;
        if (kind == 16 || kind == 17 && failed || kind == 18 && !failed && !canceled) {
            ((Executor) entry[0]).execute(new TaskRunnable(this, entry[1], kind));
        } else if (kind == 0 && canceled) {
            ((Executor) entry[0]).execute(((CancelListener) entry[1])::onCanceled);
        }
    }
}

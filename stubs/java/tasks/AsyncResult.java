// Stand-in for the push-messaging library's task type: the async result holder, typed, with the members the app reads.
package tasks;

import async.AsyncExecutors;
import async.CompletableResult;

public class AsyncResult<T> extends CompletableResult {
    @Override
    @SuppressWarnings("unchecked")
    public T getResult() {
        return (T) super.getResult();
    }

    public Object getValue() {
        return getResult();
    }

    public Exception getError() {
        return getException();
    }

    public synchronized boolean isSuccessful() {
        return complete && !canceled && exception == null;
    }

    // Listeners run on the completing thread; a completed result calls them at once.
    public AsyncResult<T> addOnCompleteListener(CompletionListener<T> listener) {
        addCompleteListener(AsyncExecutors.inline, result -> listener.onTokenFetched(this));
        return this;
    }
}

// Stand-in for the bundled tasks library's continuation: its outcome completes the next result.
package async;

public class ContinuationListener implements SuccessListener, FailureListener, CancelListener {
    /**
     * Never called in this stub, which passes the outcome straight through; the tasks library
     * instead applies the continuation and completes the result with what it returns.
     */
    public final Object continuation;
    public final CompletableResult result;

    public ContinuationListener(Object continuation, CompletableResult result) {
        this.continuation = continuation;
        this.result = result;
    }

    @Override
    public void onSuccess(Object value) {
        result.setResult(value);
    }

    @Override
    public void onFailure(Exception exception) {
        result.setException(exception);
    }

    @Override
    public void onCanceled() {
        result.cancel();
    }
}

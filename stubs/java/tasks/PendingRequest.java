// Stand-in for the bundled messenger IPC client's request awaiting a reply: a failure completes its result.
package tasks;

import async.CompletableResult;
import ipc.RequestException;

public class PendingRequest {
    public final int requestId;
    public final CompletableResult result = new CompletableResult();

    public PendingRequest(int requestId) {
        this.requestId = requestId;
    }

    public void fail(RequestException exception) {
        result.setException(exception);
    }
}

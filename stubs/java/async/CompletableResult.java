// Stand-in for the bundled tasks library's completion source: sets the one outcome of its task.
package async;

import common.Preconditions;

public class CompletableResult extends AsyncResult {
    public void setResult(Object value) {
        if (!finish(value, null, false)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public void setException(Exception error) {
        if (!finish(null, Preconditions.checkNotNull(error), false)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public boolean cancel() {
        return finish(null, null, true);
    }
}

// Stand-in for the bundled tasks library's unchecked wrapper of a task's failure.
package async;

public class ResultExecutionException extends RuntimeException {
    public ResultExecutionException(Throwable cause) {
        super(cause);
    }
}

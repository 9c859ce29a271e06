// Stand-in for the bundled messenger IPC client's request failure.
package ipc;

public class RequestException extends Exception {
    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}

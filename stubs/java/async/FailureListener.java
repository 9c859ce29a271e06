// Stand-in for the bundled tasks library's FailureListener.
package async;

public interface FailureListener {
    void onFailure(Exception exception);
}

// Stand-in for the bundled tasks library's CancelListener.
package async;

public interface CancelListener {
    void onCanceled();
}

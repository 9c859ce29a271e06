// Stand-in for the bundled tasks library's CompleteListener.
package async;

public interface CompleteListener {
    void onComplete(AsyncResult result);
}

// Stand-in for the bundled tasks library's SuccessListener.
package async;

public interface SuccessListener {
    void onSuccess(Object value);
}

// Stand-in for the bundled tasks library's continuation that receives the value and returns the next result.
package async;

public interface SuccessTransform {
    CompletableResult apply(Object value) throws Exception;
}

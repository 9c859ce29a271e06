// Stand-in for the bundled tasks library's continuation that receives the whole result.
package async;

public interface ResultTransform {
    Object apply(AsyncResult result) throws Exception;
}

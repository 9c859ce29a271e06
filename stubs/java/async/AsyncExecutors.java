// Stand-in for the bundled tasks library's shared executors.
package async;

public class AsyncExecutors {
    public static final InlineExecutor inline = new InlineExecutor();
}

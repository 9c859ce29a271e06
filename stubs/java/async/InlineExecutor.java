// Stand-in for the bundled tasks library's executor that runs on the calling thread.
package async;

public class InlineExecutor implements java.util.concurrent.Executor {
    @Override
    public void execute(Runnable command) {
        command.run();
    }
}

// Stand-in for the bundled measurement SDK's session controller: its timer.
package analytics;

public class SessionController {
    public final Timer timer = new Timer();

    public static class Timer {
        public boolean started;

        public void start() {
            started = true;
        }
    }
}

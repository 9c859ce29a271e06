// Stand-in for the bundled measurement SDK's log channel: plain, keeps its lines.
package analytics;

import java.util.ArrayList;

public class LogChannel {
    public final ArrayList<String> messages = new ArrayList<>();

    public void log(String message) {
        messages.add(message);
    }

    public void logArg(Object arg, String message) {
        messages.add(message + ": " + arg);
    }

    public void logArgs(Object first, Object second, String message) {
        messages.add(message + ": " + first + ", " + second);
    }
}

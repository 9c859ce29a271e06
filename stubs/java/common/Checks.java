// Stand-in for the bundled SDK's state checks (the null/empty checks are Preconditions').
package common;

public class Checks extends Preconditions {
    public static void checkState(String message, boolean expression) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}

// Stand-in for the bundled SDK's clock interface.
package time;

public interface TimeSource {
    long currentTimeMillis();
}

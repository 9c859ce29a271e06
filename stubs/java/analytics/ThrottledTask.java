// Stand-in for the bundled measurement SDK's delayed task: plain, counts its runs.
package analytics;

public class ThrottledTask {
    public long scheduledAt;
    public int fired;

    public void fire() {
        fired++;
    }
}

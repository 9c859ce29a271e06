// Stand-in for the bundled measurement SDK's current-screen record.
package analytics;

public class ScreenInfo {
    public long screenId;
    public String screenName;
    public String screenClass;
}

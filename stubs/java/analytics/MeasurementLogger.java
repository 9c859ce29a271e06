// Stand-in for the bundled measurement SDK's logger: one channel per level.
package analytics;

public class MeasurementLogger {
    public final LogChannel error = new LogChannel();
    public final LogChannel warning = new LogChannel();
    public final LogChannel info = new LogChannel();
    public final LogChannel verbose = new LogChannel();
    public final LogChannel debug = new LogChannel();
    public final LogChannel alert = new LogChannel();

    public static Object forLogging(String appId) {
        return appId;
    }
}

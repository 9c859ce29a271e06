// Stand-in for the bundled measurement SDK's device info component: plain.
package analytics;

public class SystemInfo extends CoreComponent {
    public SystemInfo(MeasurementCore core) {
        super(core);
    }
}

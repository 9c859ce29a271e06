// Stand-in for the bundled measurement SDK's local store: plain, counts resets.
package analytics;

public class LocalStorage extends CoreComponent {
    public int resets;

    public LocalStorage(MeasurementCore core) {
        super(core);
    }

    public void reset() {
        resets++;
    }
}

// Stand-in for the bundled measurement SDK's DMA consent tracker: plain, nothing stored.
package analytics;

public class ConsentTracker extends CoreComponent {
    public ConsentTracker(MeasurementCore core) {
        super(core);
    }

    public boolean hasStoredState() {
        return false;
    }

    public boolean shouldClear() {
        return false;
    }
}

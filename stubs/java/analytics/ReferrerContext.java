// Stand-in for the bundled measurement SDK's install-referrer reader: its core.
package analytics;

public class ReferrerContext {
    public MeasurementCore core;
}

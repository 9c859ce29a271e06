// Stand-in for the bundled measurement SDK's start-up parameters.
package analytics;

public class StartupParams {
    public Object identityParam;
    public com.google.android.gms.internal.measurement.InitializationParams initParams;
}

// Stand-in for the bundled measurement SDK's service: its measurement core.
package com.google.android.gms.measurement.internal;

public class AppMeasurementDynamiteService {
    public analytics.MeasurementCore core;
}

// Stand-in for the bundled measurement SDK's event-param message.
package com.google.android.gms.internal.measurement;

public class EventParam {
    public static EventParamBuilder newBuilder() {
        return new EventParamBuilder();
    }
}

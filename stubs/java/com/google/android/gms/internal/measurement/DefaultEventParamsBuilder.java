// Stand-in for the bundled measurement SDK's default-event-params builder.
package com.google.android.gms.internal.measurement;

public class DefaultEventParamsBuilder {
    public boolean isBuilt;
    public Object instance = new DefaultEventParams();

    /**
     * Empty here; a protobuf builder first copies an already built instance.
     */
    public void copyOnWrite() {
    }

    public void addParam(EventParamBuilder param) {
        ((DefaultEventParams) instance).params.add(param);
    }

    public Object build() {
        return instance;
    }
}

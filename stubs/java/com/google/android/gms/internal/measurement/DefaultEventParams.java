// Stand-in for the bundled measurement SDK's default-event-params message: its params, serialized as name=value pairs.
package com.google.android.gms.internal.measurement;

import java.util.ArrayList;

public class DefaultEventParams {
    public long timestamp;
    public final ArrayList<EventParamBuilder> params = new ArrayList<>();

    public static DefaultEventParamsBuilder newBuilder() {
        return new DefaultEventParamsBuilder();
    }

    public static void setTimestamp(long timestamp, DefaultEventParams message) {
        message.timestamp = timestamp;
    }

    /**
     * Writes name=value; text and leaves out the timestamp, whereas a protobuf message's
     * toByteArray writes the binary wire format of its set fields.
     */
    public byte[] toByteArray() {
        StringBuilder sb = new StringBuilder();
        for (EventParamBuilder param : params) {
            sb.append(param.name).append('=').append(param.value).append(';');
        }
        return sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}

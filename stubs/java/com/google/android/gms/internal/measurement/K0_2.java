// Stand-in for the bundled measurement SDK's default-event-params message: its params, serialized as name=value pairs.
package com.google.android.gms.internal.measurement;

import java.util.ArrayList;

public class K0_2 {
    public long timestamp;
    public final ArrayList<M0_2> params = new ArrayList<>();

    public static J0_2 v() {
        return new J0_2();
    }

    public static void H(long timestamp, K0_2 message) {
        message.timestamp = timestamp;
    }

    public byte[] i() {
        StringBuilder sb = new StringBuilder();
        for (M0_2 param : params) {
            sb.append(param.name).append('=').append(param.value).append(';');
        }
        return sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}

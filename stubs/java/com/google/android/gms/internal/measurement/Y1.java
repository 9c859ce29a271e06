// Stand-in for the bundled measurement SDK's protobuf size helpers: varint sizes.
package com.google.android.gms.internal.measurement;

public class Y1 {
    // Size of a field tag.
    public static int g(int tag) {
        return size(tag << 3);
    }

    // Size of an int32 value; negatives take ten bytes.
    public static int l(int value) {
        return value < 0 ? 10 : size(value);
    }

    private static int size(int value) {
        int size = 1;
        while ((value >>>= 7) != 0) {
            size++;
        }
        return size;
    }
}

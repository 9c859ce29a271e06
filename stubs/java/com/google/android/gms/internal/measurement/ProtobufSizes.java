// Stand-in for the bundled measurement SDK's protobuf size helpers: varint sizes.
package com.google.android.gms.internal.measurement;

public class ProtobufSizes {
    // Size of a field tag.
    public static int computeTagSize(int fieldNumber) {
        return size(fieldNumber << 3);
    }

    // Size of an int32 value; negatives take ten bytes.
    public static int computeInt32SizeNoTag(int value) {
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

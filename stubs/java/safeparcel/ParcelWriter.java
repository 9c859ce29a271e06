// Stand-in for the bundled SDK's safe-parcel writer (read back by ParcelReader): each field is a header
// word (id | 0xFFFF0000), its size and its data.
package safeparcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelWriter {
    // Writes a header with a size to be filled in; returns where the data starts.
    public static int beginHeader(Parcel out, int id) {
        out.writeInt(id | 0xFFFF0000);
        out.writeInt(0);
        return out.dataPosition();
    }

    public static void finishHeader(Parcel out, int start) {
        int end = out.dataPosition();
        out.setDataPosition(start - 4);
        out.writeInt(end - start);
        out.setDataPosition(end);
    }

    // A null value writes no field.
    public static void writeBundle(Parcel out, int id, Bundle value) {
        if (value != null) {
            int start = beginHeader(out, id);
            out.writeBundle(value);
            finishHeader(out, start);
        }
    }

    public static void writeString(Parcel out, int id, String value) {
        if (value != null) {
            int start = beginHeader(out, id);
            out.writeString(value);
            finishHeader(out, start);
        }
    }

    public static void writeParcelable(Parcel out, int id, Parcelable value, int flags) {
        if (value != null) {
            int start = beginHeader(out, id);
            value.writeToParcel(out, flags);
            finishHeader(out, start);
        }
    }

    public static void writeLong(Parcel out, int id, long value) {
        out.writeInt(id | 8 << 16);
        out.writeLong(value);
    }
}

// Stand-in for the bundled SDK's safe-parcel reader. Each field is a header word (id in the low 16 bits,
// size in the high 16, or 0xFFFF and the size in the next int) and its data; ParcelWriter writes it.
package safeparcel;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelReader {
    public static final int OBJECT_HEADER = 20293;

    // Reads the object header and returns the position where the object ends.
    public static int readHeader(Parcel in) {
        int header = in.readInt();
        int end = fieldEnd(in, header);
        if ((char) header != OBJECT_HEADER) {
            throw new BadParcelableException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        if (end < in.dataPosition() || end > in.dataSize()) {
            throw new BadParcelableException("Size read is invalid start=" + in.dataPosition() + " end=" + end);
        }
        return end;
    }

    public static Bundle readBundle(Parcel in, int header) {
        int end = fieldEnd(in, header);
        Bundle value = end == in.dataPosition() ? null : in.readBundle();
        in.setDataPosition(end);
        return value;
    }

    /**
     * A zero-size field still reads a string here, where the safe-parcel reader returns null for
     * it.
     */
    public static String readString(Parcel in, int header) {
        int end = fieldEnd(in, header);
        String value = in.readString();
        in.setDataPosition(end);
        return value;
    }

    /**
     * Takes any field size, where the safe-parcel reader throws unless the size is 8.
     */
    public static long readLong(Parcel in, int header) {
        int end = fieldEnd(in, header);
        long value = in.readLong();
        in.setDataPosition(end);
        return value;
    }

    public static <T> T readParcelable(Parcel in, int header, Parcelable.Creator<T> creator) {
        int end = fieldEnd(in, header);
        T value = creator.createFromParcel(in);
        in.setDataPosition(end);
        return value;
    }

    public static void skipField(Parcel in, int header) {
        in.setDataPosition(fieldEnd(in, header));
    }

    public static void assertEnd(Parcel in, int end) {
        if (in.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
    }

    private static int fieldEnd(Parcel in, int header) {
        int size = (header & 0xFFFF0000) != 0xFFFF0000 ? header >>> 16 : in.readInt();
        return in.dataPosition() + size;
    }
}

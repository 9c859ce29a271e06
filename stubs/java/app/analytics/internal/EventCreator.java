// Stand-in for the bundled measurement SDK's Event parceler: safe-parcel fields 2 name, 3 params, 4 origin, 5 timestamp.
package app.analytics.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;
import safeparcel.ParcelWriter;

public class EventCreator implements Parcelable.Creator<Event> {
    public static void write(Event event, Parcel out, int flags) {
        int start = ParcelWriter.beginHeader(out, ParcelReader.OBJECT_HEADER);
        ParcelWriter.writeString(out, 2, event.name);
        ParcelWriter.writeParcelable(out, 3, event.params, flags);
        ParcelWriter.writeString(out, 4, event.origin);
        ParcelWriter.writeLong(out, 5, event.timestamp);
        ParcelWriter.finishHeader(out, start);
    }

    @Override
    public Event createFromParcel(Parcel in) {
        String name = null;
        String origin = null;
        EventParams params = null;
        long timestamp = 0;
        int end = ParcelReader.readHeader(in);
        while (in.dataPosition() < end) {
            int header = in.readInt();
            switch ((char) header) {
                case 2: name = ParcelReader.readString(in, header); break;
                case 3: params = ParcelReader.readParcelable(in, header, EventParams.CREATOR); break;
                case 4: origin = ParcelReader.readString(in, header); break;
                case 5: timestamp = ParcelReader.readLong(in, header); break;
                default: ParcelReader.skipField(in, header);
            }
        }
        ParcelReader.assertEnd(in, end);
        return new Event(name, params, origin, timestamp);
    }

    @Override
    public Event[] newArray(int size) {
        return new Event[size];
    }
}

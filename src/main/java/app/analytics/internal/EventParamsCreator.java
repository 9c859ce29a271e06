/*
 * Rebuilds EventParams from a Parcel written by EventParams.writeToParcel, reading fields until
 * the header's end position.
 */
package app.analytics.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class EventParamsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        Bundle content = null;
        int endPosition = ParcelReader.readHeader(in);
        while (in.dataPosition() < endPosition) {
            int fieldHeader = in.readInt();
            // The char cast keeps the low 16 bits of the header as the field id. Id 2 is the
            // bundle and any other id is skipped, so a parcel without field 2 yields a null
            // bundle.
            switch ((char)fieldHeader) {
                case 2:
                    content = ParcelReader.readBundle(in, fieldHeader);
                    break;
                default:
                    ParcelReader.skipField(in, fieldHeader);
                    break;
            }
        }
        ParcelReader.assertEnd(in, endPosition);
        return new EventParams(content);
    }

    @Override
    public final Object[] newArray(int count) {
        return new EventParams[count];
    }
}

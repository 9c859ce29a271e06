/*
 * Wraps a Bundle of event parameters with typed reads for the value and currency keys and
 * iteration through EventParamsIterator. Its SafeParcel form stores the bundle as field 2.
 */
package app.analytics.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;
import safeparcel.SafeParcelable;
import safeparcel.ParcelWriter;

import java.util.Iterator;

public final class EventParams extends SafeParcelable implements Iterable<String> {

    public final Bundle bundle;

    public static final Parcelable.Creator<EventParams> CREATOR = new EventParamsCreator();

    public EventParams(Bundle source) {
        this.bundle = source;
    }

    public final Bundle copyBundle() {
        return new Bundle(bundle);
    }

    public final Double getDoubleValue() {
        // getDouble returns 0.0 when the key is missing or is not a double, so this never yields
        // null and a missing value reads as 0.0.
        return bundle.getDouble("value");
    }

    public final Object getParam(String bundleName) {
        return bundle.get(bundleName);
    }

    @Override
    public final Iterator<String> iterator() {
        return new EventParamsIterator(this);
    }

    public final String getCurrency() {
        return bundle.getString("currency");
    }

    @Override
    public final String toString() {
        return bundle.toString();
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // A new Bundle built from the field is written, not the field object itself.
        int startPosition = ParcelWriter.beginHeader(out, ParcelReader.OBJECT_HEADER);
        ParcelWriter.writeBundle(out, 2, copyBundle());
        ParcelWriter.finishHeader(out, startPosition);
    }
}

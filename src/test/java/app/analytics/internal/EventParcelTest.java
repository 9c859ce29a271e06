/*
 * Round-trips analytics events through an Android Parcel: one test writes an Event and reads it
 * back via CREATOR; another hand-builds parcels with ParcelWriter to check that unknown fields are
 * skipped and that an empty object yields a null bundle; a third corrupts a length and checks that
 * it is rejected.
 */
package app.analytics.internal;

import static org.junit.Assert.*;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcel;

import safeparcel.ParcelWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventParcelTest {
    @Test
    public void eventAndParamsSurviveAParcel() {
        Bundle bundle = new Bundle();
        bundle.putString("currency", "KRW");
        bundle.putDouble("value", 1.5);
        Parcel parcel = Parcel.obtain();
        new Event("purchase", new EventParams(bundle), "app", 42L).writeToParcel(parcel, 0);
        // Rewinding is needed because writing leaves the position at the end, where CREATOR would
        // find nothing to read.
        parcel.setDataPosition(0);

        Event event = Event.CREATOR.createFromParcel(parcel);
        assertEquals("purchase", event.name);
        assertEquals("app", event.origin);
        assertEquals(42L, event.timestamp);
        assertEquals("KRW", event.params.getCurrency());
        assertEquals(1.5, event.params.getDoubleValue(), 0);
        List<String> keys = new ArrayList<>();
        for (String key : event.params) {
            keys.add(key);
        }
        // The keys are sorted before comparing because the iteration order of the params keys is
        // not promised.
        keys.sort(null);
        assertEquals(Arrays.asList("currency", "value"), keys);
    }

    @Test
    public void unknownFieldsAreSkippedAndAMissingBundleIsNull() {
        Bundle bundle = new Bundle();
        bundle.putString("currency", "USD");
        Parcel parcel = Parcel.obtain();
        int start = ParcelWriter.beginHeader(parcel, 20293);
        // Field 7 is written before the bundle's field 2, so the reader must skip an unrecognised
        // id and still find the bundle.
        ParcelWriter.writeString(parcel, 7, "unknown");
        ParcelWriter.writeBundle(parcel, 2, bundle);
        ParcelWriter.finishHeader(parcel, start);
        parcel.setDataPosition(0);
        assertEquals("USD", EventParams.CREATOR.createFromParcel(parcel).getCurrency());

        Parcel empty = Parcel.obtain();
        ParcelWriter.finishHeader(empty, ParcelWriter.beginHeader(empty, 20293));
        empty.setDataPosition(0);
        assertNull(EventParams.CREATOR.createFromParcel(empty).bundle);
    }

    @Test
    public void aFieldRunningPastTheObjectFails() {
        Parcel parcel = Parcel.obtain();
        int start = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeLong(parcel, 9, 5L);
        ParcelWriter.finishHeader(parcel, start);
        parcel.setDataPosition(4);
        // Overwriting the int at offset 4 with 4 leaves the long field extending past the object's
        // recorded end, which must fail with BadParcelableException.
        parcel.writeInt(4);
        parcel.setDataPosition(0);
        assertThrows(BadParcelableException.class, () -> EventParams.CREATOR.createFromParcel(parcel));
    }
}

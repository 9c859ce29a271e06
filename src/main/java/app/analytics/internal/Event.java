/*
 * Holds one analytics event: its name, parameters, origin and timestamp. It is written to a Parcel
 * through EventCreator and rendered for logs by toString.
 */
package app.analytics.internal;

import android.os.Parcel;
import android.os.Parcelable;

import common.Preconditions;
import safeparcel.SafeParcelable;

public final class Event extends SafeParcelable {
    public static final Parcelable.Creator<Event> CREATOR = new EventCreator();

    public final String name;

    public final EventParams params;

    public final String origin;

    public final long timestamp;

    /**
     * Copies name, params and origin from event but takes ts as the timestamp. params is the same
     * EventParams object, not a copy, so both events share one bundle.
     */
    public Event(Event event, long ts) {
        Preconditions.checkNotNull(event);
        name = event.name;
        params = event.params;
        origin = event.origin;
        timestamp = ts;
    }

    public Event(String name, EventParams params, String origin, long timestamp) {
        this.name = name;
        this.params = params;
        this.origin = origin;
        this.timestamp = timestamp;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("origin=" + this.origin + ",name=" + this.name + ",params=");
        sb.append(String.valueOf(params));
        return sb.toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        EventCreator.write(this, dest, flags);
    }
}

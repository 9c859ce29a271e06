// Stand-in for the bundled measurement SDK's iterator over an event's param names.
package app.analytics.internal;

import java.util.Iterator;

public class EventParamsIterator implements Iterator<String> {
    private final Iterator<String> keys;

    public EventParamsIterator(EventParams params) {
        keys = params.bundle.keySet().iterator();
    }

    @Override
    public boolean hasNext() {
        return keys.hasNext();
    }

    @Override
    public String next() {
        return keys.next();
    }
}

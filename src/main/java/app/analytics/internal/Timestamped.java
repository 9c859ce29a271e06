/*
 * Pairs a required non-null delegate with a mutable timestamp that starts at 0.
 */
package app.analytics.internal;

import common.Preconditions;
import support.Delegate;

public final class Timestamped {
    public long timestamp;
    public final Delegate delegate;

    public Timestamped(Delegate owner) {
        Preconditions.checkNotNull(owner);
        delegate = owner;
    }
}

/*
 * Records the two values last passed to setRange and marks updated. It maps them to low and high,
 * swapping the two when reversed is set. Integer.MIN_VALUE counts as unset and leaves that bound
 * unchanged. For example, with reversed set, setRange(5, MIN_VALUE) sets high to 5 and keeps low.
 */
package app.widget;

public final class RangeTracker {
    public int first;
    public int second;
    public int high;
    public int low;
    public boolean reversed;
    public boolean updated;
    public int extent;
    public int offset;

    public final void setRange(int first, int second) {
        this.first = first;
        this.second = second;
        this.updated = true;
        if (this.reversed) {
            if (second != Integer.MIN_VALUE) {
                this.low = second;
            }
            if (first != Integer.MIN_VALUE) {
                this.high = first;
            }
        } else {
            if (first != Integer.MIN_VALUE) {
                this.low = first;
            }
            if (second != Integer.MIN_VALUE) {
                this.high = second;
            }
        }
    }
}

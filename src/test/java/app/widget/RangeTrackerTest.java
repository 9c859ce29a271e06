/*
 * Checks that RangeTracker keeps its low and high bounds, and that setting reversed lets a
 * high-to-low pair be stored in ascending order.
 */
package app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RangeTrackerTest {
    @Test
    public void keepsBoundsInOrderOrReversed() {
        RangeTracker range = new RangeTracker();
        range.setRange(2, 9);
        assertEquals("2-9", range.low + "-" + range.high);
        // Integer.MIN_VALUE as the low argument leaves low at 2 while high moves from 9 to 7.
        range.setRange(Integer.MIN_VALUE, 7);
        assertEquals("2-7", range.low + "-" + range.high);
        // With reversed set, setRange(20, 10) stores low 10 and high 20 and marks the tracker as
        // updated.
        range.reversed = true;
        range.setRange(20, 10);
        assertEquals("10-20", range.low + "-" + range.high);
        assertTrue(range.updated);
    }
}

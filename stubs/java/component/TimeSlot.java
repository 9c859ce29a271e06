// Stand-in for the bundled component registry's container handle (opaque here).
package component;

public class TimeSlot {
}

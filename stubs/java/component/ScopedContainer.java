// Stand-in for the bundled component registry's container restricted to one component.
package component;

import java.util.HashSet;
import java.util.Set;

public class ScopedContainer {
    public final ComponentSpec spec;
    public final TimeSlot container;

    public ScopedContainer(ComponentSpec spec, TimeSlot container) {
        this.spec = spec;
        this.container = container;
    }

    // No component of any type is registered with this stand-in.
    public Set setOf(Class type) {
        return new HashSet();
    }
}

// Stand-in for the bundled transport library's priority mapping: stored value to priority.
package mapping;

import model.Importance;

public class ImportanceMapper {
    public static Importance fromValue(int value) {
        if (value < 0 || value >= Importance.values().length) {
            throw new IllegalArgumentException("Unknown Priority for value " + value);
        }
        return Importance.values()[value];
    }
}

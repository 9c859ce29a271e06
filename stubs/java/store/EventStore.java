// Stand-in for the bundled transport library's event store: its cursor helper.
package store;

public class EventStore {
    public interface Mapper {
        Object apply(Object arg);
    }

    // Maps the cursor and always closes it.
    public static Object withCursor(android.database.Cursor cursor, Mapper mapper) {
        try {
            return mapper.apply(cursor);
        } finally {
            cursor.close();
        }
    }
}

// Stand-in for the bundled event store's database opener: keeps what it was given.
package storage;

public class StoreOpenHelper {
    public final android.content.Context context;
    public final String name;

    public StoreOpenHelper(android.content.Context context, String name) {
        this.context = context;
        this.name = name;
    }
}

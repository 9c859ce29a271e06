// Stand-in for the bundled event store's clock interface (same member as time.TimeSource).
package storage;

public interface StoreTimeSource extends time.TimeSource {
}

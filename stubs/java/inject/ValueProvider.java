// Stand-in for the bundled SDK's injection provider: one value per get().
package inject;

public interface ValueProvider<T> {
    T get();
}

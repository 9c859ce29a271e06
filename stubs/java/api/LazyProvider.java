// Stand-in for the bundled SDK's lazy provider (same member as inject.ValueProvider).
package api;

public interface LazyProvider extends inject.ValueProvider {
}

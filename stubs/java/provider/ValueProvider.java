// Stand-in for the bundled SDK's provider interface (same member as inject.ValueProvider).
package provider;

public interface ValueProvider extends inject.ValueProvider {
}

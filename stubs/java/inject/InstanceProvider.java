// Stand-in for the bundled SDK's instance provider (same member as ValueProvider).
package inject;

public interface InstanceProvider extends ValueProvider {
}

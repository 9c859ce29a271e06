// Stand-in for the bundled SDK's delegate type held by Timestamped.
package support;

public interface Delegate {
}

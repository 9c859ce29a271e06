// Stand-in for the bundled SDK's library-version component type: only its class is used.
package agent;

public class VersionInfo {
}

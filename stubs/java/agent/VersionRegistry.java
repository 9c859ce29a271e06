// Stand-in for the bundled SDK's global library-version registry (its singleton field).
package agent;

public class VersionRegistry {
    public static VersionRegistry instance;
}

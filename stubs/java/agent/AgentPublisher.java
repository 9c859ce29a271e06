// Stand-in for the bundled SDK's user-agent publisher: keeps what it was given.
package agent;

public class AgentPublisher {
    public final java.util.Set entries;
    public final VersionRegistry registry;

    public AgentPublisher(java.util.Set entries, VersionRegistry registry) {
        this.entries = entries;
        this.registry = registry;
    }
}

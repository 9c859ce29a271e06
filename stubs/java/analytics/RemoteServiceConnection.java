// Stand-in for the bundled measurement SDK's service connection: its client.
package analytics;

public class RemoteServiceConnection {
    public ServiceClient client;
}

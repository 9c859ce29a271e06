// Stand-in for the bundled measurement SDK's service client: its components and remote client.
package app.analytics.internal;

public class ClientHolder {
    public Components components = new Components();
    public AppInstanceIdClient client;
    public int disconnects;

    public void disconnect() {
        disconnects++;
    }
}

// Stand-in for the bundled SDK's wrapper connection type, which the connection tracker never records.
package common;

public abstract class ServiceConnectionWrapper implements android.content.ServiceConnection {
}

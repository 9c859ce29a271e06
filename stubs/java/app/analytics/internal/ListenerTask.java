// Stand-in for the bundled measurement SDK's user-property value holder.
package app.analytics.internal;

public class ListenerTask {
    public Object value;

    public Object value() {
        return value;
    }
}

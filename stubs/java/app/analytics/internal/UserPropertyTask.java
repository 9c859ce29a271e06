// Stand-in for the bundled measurement SDK's user-property task: its property.
package app.analytics.internal;

public class UserPropertyTask {
    public ListenerTask property = new ListenerTask();
}

// Stand-in for the bundled measurement SDK's service base: the shared components.
package app.analytics.internal;

public class BaseService {
    public final Components components;

    public BaseService(Components components) {
        this.components = components;
    }
}

// Stand-in for the bundled transport library's context (backend, extras, priority).
package transport;

public class ApiRequest {
    public final String backendName;
    public final byte[] extras;
    public final model.Importance priority;

    public ApiRequest(String backendName, byte[] extras, model.Importance priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }
}

// Stand-in for the bundled measurement SDK's app state sent to the service.
package analytics;

public class AppSnapshot {
}

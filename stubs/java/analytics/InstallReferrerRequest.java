// Stand-in for the bundled measurement SDK's install-referrer request.
package analytics;

public class InstallReferrerRequest {
    public ReferrerContext context;
    public String packageName;
}

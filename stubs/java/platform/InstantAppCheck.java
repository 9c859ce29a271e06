// Stand-in for the bundled SDK's instant-app check (same as app.instant.InstantAppUtils).
package platform;

public class InstantAppCheck extends app.instant.InstantAppUtils {
}

// Stand-in for the bundled measurement SDK's consent types (same as app.analytics.internal.ConsentType).
package analytics;

public enum ConsentType {
    AD_STORAGE, ANALYTICS_STORAGE
}

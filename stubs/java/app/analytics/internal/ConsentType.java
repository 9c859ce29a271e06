// Stand-in for the bundled measurement SDK's consent types, in the order of the consent string.
package app.analytics.internal;

public enum ConsentType {
    AD_STORAGE, ANALYTICS_STORAGE
}

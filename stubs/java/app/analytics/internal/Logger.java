// Stand-in for the bundled measurement SDK's logger: one recording channel per level.
package app.analytics.internal;

import analytics.LogChannel;

public class Logger {
    public final LogChannel errorLogger = new LogChannel();
    public final LogChannel warnLogger = new LogChannel();
    public final LogChannel infoLogger = new LogChannel();
    public final LogChannel debugLogger = new LogChannel();
    public final LogChannel traceLogger = new LogChannel();

    public static Object sanitizeAppId(String appId) {
        return appId;
    }
}

// Stand-in for the bundled measurement SDK's name mapping: an internal name to its public name, null if none.
package app.analytics.internal;

public class ParamSanitizer {
    public static final String[] RESERVED_PREFIXES = {"_cmp", "_s", "_e"};
    public static final String[] RESERVED_NAMES = {"campaign_details", "session_start", "user_engagement"};

    public static String sanitize(String name, String[] from, String[] to) {
        for (int i = 0; i < from.length; i++) {
            if (from[i].equals(name)) {
                return to[i];
            }
        }
        return null;
    }
}

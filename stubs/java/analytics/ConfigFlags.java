// Stand-in for the bundled measurement SDK's config flags: each gives its default unless overridden.
package analytics;

public class ConfigFlags {
    public static final Flag monitorInterval = new Flag(3600000L);
    public static final Flag rolloutCleanup = new Flag(Boolean.TRUE);

    public static class Flag {
        public final Object defaultValue;

        public Flag(Object defaultValue) {
            this.defaultValue = defaultValue;
        }

        public Object get(Object override) {
            return override != null ? override : defaultValue;
        }
    }
}

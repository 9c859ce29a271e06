// Stand-in for the bundled SDK's library-version entry: its extractor interface.
package agent;

public class VersionEntry {
    public interface Extractor {
        String describe(android.content.Context context);
    }
}

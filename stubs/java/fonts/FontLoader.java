// Stand-in for the bundled font loader: a request and the callback that gets its font.
package fonts;

public class FontLoader {
    public static class Request {
        public androidx.core.content.res.ResourcesCompat.FontCallback callback;
    }
}

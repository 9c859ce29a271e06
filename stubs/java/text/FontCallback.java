// Stand-in for the bundled font callback.
package text;

public interface FontCallback {
    void onFontRetrieved(android.graphics.Typeface typeface);
}

package ui;

import android.view.Window;

/**
 * Lets the window draw behind the system bars (API 30 and up; callers check).
 */
public final class EdgeToEdge {
    public static void enableEdgeToEdge(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}

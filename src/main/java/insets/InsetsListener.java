package insets;

import android.view.View;

/**
 * Called with a view's window insets; returns the insets to pass on.
 */
public interface InsetsListener {
    InsetsSnapshot applyPadding(View v, InsetsSnapshot insets);
}

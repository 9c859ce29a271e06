package compat;

import android.view.View;
import android.view.WindowInsets;

import insets.InsetsListener;
import insets.InsetsSnapshot;

import java.lang.reflect.Field;

/**
 * Attaches an insets.InsetsListener to a view through the framework's insets callback.
 */
public final class CompatHelper {
    public static Field cachedField;

    public static final class Impl {
        public static void setOnApplyWindowInsetsListener(View view, final InsetsListener listener) {
            view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    return listener.applyPadding(v, new InsetsSnapshot(insets)).impl.insets;
                }
            });
        }
    }
}

package insets;

import android.os.Build;
import android.view.WindowInsets;

import graphics.BarInsets;

/**
 * Wraps the framework's WindowInsets; impl.insetsOf(mask) takes WindowInsets.Type bits
 * (7 = status, navigation and caption bars).
 */
public final class InsetsSnapshot {
    public final Impl impl;

    public InsetsSnapshot(WindowInsets insets) {
        this.impl = new Impl(insets);
    }

    public static final class Impl {
        public final WindowInsets insets;

        public Impl(WindowInsets insets) {
            this.insets = insets;
        }

        public BarInsets insetsOf(int mask) {
            if (Build.VERSION.SDK_INT >= 30) {
                android.graphics.Insets i = insets.getInsets(mask);
                return new BarInsets(i.left, i.top, i.right, i.bottom);
            }
            return new BarInsets(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }
    }
}

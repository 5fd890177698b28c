/*
 * Wraps a WindowManager so callers can fetch display metrics on demand by calling invoke.
 */
package io.bloco.qr.ui.common;

import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Reads the display's metrics from the WindowManager given at construction.
 */
public final class GetDisplayMetrics {
    public final WindowManager windowManager;

    public GetDisplayMetrics(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    public final DisplayMetrics invoke() {
        // A new DisplayMetrics is filled on each call, so each result reflects the default display
        // at call time.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }
}

package io.bloco.qr.ui.common;

import android.view.WindowManager;

/**
 * Holds the WindowManager given at construction; it has no behavior of its own.
 */
public final class GetDisplayMetrics {
    public final WindowManager windowManager;

    public GetDisplayMetrics(WindowManager windowManager) {
        this.windowManager = windowManager;
    }
}

/*
 * Holds the fixed screen list used for navigation.
 */
package io.bloco.qr.ui;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class ScreenKt {
    /**
     * Order is History, Reader, Settings, and code iterating this list sees them in that order.
     */
    public static final List<Screen> NAV_SCREENS = CollectionsKt.listOf(new Screen[]{Screen.History.INSTANCE,
            Screen.Reader.INSTANCE, Screen.Settings.INSTANCE});
}

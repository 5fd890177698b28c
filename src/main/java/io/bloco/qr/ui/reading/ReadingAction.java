package io.bloco.qr.ui.reading;

import kotlin.jvm.functions.Function1;

/**
 * Icon and name are resource ids; the click handler takes one argument.
 */
public interface ReadingAction {
    int getIconRes();

    int getNameRes();

    Function1 getOnClick();
}

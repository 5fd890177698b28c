package io.bloco.qr.ui.reading;

/**
 * Ranks an action as Primary or Secondary; there is no third level.
 */
public enum ReadingAction$Type {
    Primary,
    Secondary
}

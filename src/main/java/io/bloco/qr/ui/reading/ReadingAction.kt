package io.bloco.qr.ui.reading

import android.content.Context

/**
 * Icon and name are resource ids; the click handler takes one argument.
 */
interface ReadingAction {
    val iconRes: Int

    val nameRes: Int

    /**
     * Takes the screen's Context, or the activity as ReadingScanningHandler.
     */
    val onClick: (Nothing) -> Unit

    /**
     * Ranks an action as Primary or Secondary; there is no third level.
     */
    enum class Type {
        Primary,
        Secondary
    }
}

/**
 * Calls an action's onClick with the screen's Context, which is also the activity that handles
 * the actions.
 */
@Suppress("UNCHECKED_CAST")
operator fun ((Nothing) -> Unit).invoke(context: Context) = (this as (Context) -> Unit)(context)

/*
 * Starts an activity for an intent, logging the error instead of crashing when no activity can
 * handle it.
 */
package io.bloco.qr.ui.reading;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

public abstract class ReadingActionsKt {
    public static final void launchIntent(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
        }
    }
}

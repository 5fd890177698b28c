package io.bloco.qr.ui.history;

import androidx.compose.material.icons.filled.CloseKt;
import androidx.compose.material.icons.filled.DeleteKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.ui.res.StringResources_androidKt;

import io.bloco.qr.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Shared body for the two history selection icons; the kind passed to the constructor picks which
 * one invoke draws.
 */
public final class ComposableSingletons$HistoryScreenKt$lambda_1$1 implements Function2 {
    /**
     * INSTANCE uses kind 0, the cancel icon; DELETE_ICON uses kind 1, the delete icon.
     */
    public static final ComposableSingletons$HistoryScreenKt$lambda_1$1 INSTANCE = new ComposableSingletons$HistoryScreenKt$lambda_1$1(0);
    public static final ComposableSingletons$HistoryScreenKt$lambda_1$1 DELETE_ICON = new ComposableSingletons$HistoryScreenKt$lambda_1$1(1);
    // 0: cancel selection icon, 1: delete selection icon
    public final int kind;

    public ComposableSingletons$HistoryScreenKt$lambda_1$1(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // Any kind other than 0 draws the delete icon.
        switch (kind) {
            case 0:
                {
                    ComposerImpl composer = (ComposerImpl) composerArg;
                    if ((((Number) changedArg).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // The content description comes from a string resource, so screen readers
                        // announce the action.
                        IconKt.Icon_ww6aTOc(CloseKt.getClose(),
                                StringResources_androidKt.stringResource(R.string.selection_cancel, composer), null, 0L,
                                composer, 0);
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    ComposerImpl composer = (ComposerImpl) composerArg;
                    if ((((Number) changedArg).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        IconKt.Icon_ww6aTOc(DeleteKt.getDelete(),
                                StringResources_androidKt.stringResource(R.string.selection_delete, composer), null, 0L,
                                composer, 0);
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}

package io.bloco.qr.ui.reading;

import androidx.compose.material.icons.filled.CloseKt;
import androidx.compose.material.icons.filled.DeleteKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.ui.res.StringResources_androidKt;

import io.bloco.qr.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * One body class for three reading-screen slots; the kind given to the constructor picks which one
 * invoke composes.
 */
public final class ComposableSingletons$ReadingScreenKt$lambda_1$1 implements Function2 {
    public static final ComposableSingletons$ReadingScreenKt$lambda_1$1 INSTANCE = new ComposableSingletons$ReadingScreenKt$lambda_1$1(0);
    /**
     * EMPTY composes nothing; it only honors the skip check.
     */
    public static final ComposableSingletons$ReadingScreenKt$lambda_1$1 EMPTY = new ComposableSingletons$ReadingScreenKt$lambda_1$1(1);
    public static final ComposableSingletons$ReadingScreenKt$lambda_1$1 CLOSE_ICON = new ComposableSingletons$ReadingScreenKt$lambda_1$1(2);
    // 0: delete icon, 1: empty content, 2: close icon
    public final int kind;

    public ComposableSingletons$ReadingScreenKt$lambda_1$1(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // Kinds other than 0 and 1 draw the close icon.
        switch (kind) {
            case 0:
                {
                    ComposerImpl composer = (ComposerImpl) composerArg;
                    if ((((Number) changedArg).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // The content description comes from a string resource, so screen readers
                        // announce the action.
                        IconKt.Icon_ww6aTOc(DeleteKt.getDelete(),
                                StringResources_androidKt.stringResource(R.string.delete, composer), null, 0L, composer, 0);
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    ComposerImpl composer = (ComposerImpl) composerArg;
                    if ((((Number) changedArg).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    ComposerImpl composer = (ComposerImpl) composerArg;
                    if ((((Number) changedArg).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        IconKt.Icon_ww6aTOc(CloseKt.getClose(),
                                StringResources_androidKt.stringResource(R.string.close, composer), null, 0L, composer, 0);
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}

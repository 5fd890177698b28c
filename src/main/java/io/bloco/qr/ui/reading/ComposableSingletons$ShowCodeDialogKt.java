package io.bloco.qr.ui.reading;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

public abstract class ComposableSingletons$ShowCodeDialogKt {
    public static final ComposableLambdaImpl lambda_1;
    public static final ComposableLambdaImpl lambda_2;

    static {
        // Reuses the reading screen's singletons: lambda_1 is empty content and lambda_2 the close
        // icon.
        ComposableSingletons$ReadingScreenKt$lambda_1$1 emptyContent = ComposableSingletons$ReadingScreenKt$lambda_1$1.EMPTY;
        lambda_1 = new ComposableLambdaImpl(-759812075, emptyContent, false);
        ComposableSingletons$ReadingScreenKt$lambda_1$1 closeIcon = ComposableSingletons$ReadingScreenKt$lambda_1$1.CLOSE_ICON;
        lambda_2 = new ComposableLambdaImpl(-760200306, closeIcon, false);
    }
}

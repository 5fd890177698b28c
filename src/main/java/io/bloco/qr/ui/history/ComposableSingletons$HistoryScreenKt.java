package io.bloco.qr.ui.history;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

public abstract class ComposableSingletons$HistoryScreenKt {
    /**
     * lambda_1 shows the cancel icon and lambda_2 the delete icon.
     */
    public static final ComposableLambdaImpl lambda_1;
    public static final ComposableLambdaImpl lambda_2;

    static {
        // Both wrap static singletons, so each lambda is built once when the class loads.
        ComposableSingletons$HistoryScreenKt$lambda_1$1 cancelIcon = ComposableSingletons$HistoryScreenKt$lambda_1$1.INSTANCE;
        lambda_1 = new ComposableLambdaImpl(1934851738, cancelIcon, false);
        ComposableSingletons$HistoryScreenKt$lambda_1$1 deleteIcon = ComposableSingletons$HistoryScreenKt$lambda_1$1.DELETE_ICON;
        lambda_2 = new ComposableLambdaImpl(-1618395735, deleteIcon, false);
    }
}

package io.bloco.qr.ui.reading;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

public abstract class ComposableSingletons$ReadingScreenKt {
    public static final ComposableLambdaImpl lambda_1;

    static {
        // Only the delete-icon singleton is wrapped here; the other two serve the code dialog.
        ComposableSingletons$ReadingScreenKt$lambda_1$1 deleteIcon = ComposableSingletons$ReadingScreenKt$lambda_1$1.INSTANCE;
        lambda_1 = new ComposableLambdaImpl(-2032627443, deleteIcon, false);
    }
}

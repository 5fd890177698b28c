package io.bloco.qr.ui.main;

import androidx.compose.runtime.DynamicProvidableCompositionLocal;

import io.bloco.qr.Dependencies$$ExternalSyntheticLambda2;

public abstract class MainActivityKt {
    /**
     * Dynamic local for the snackbar host state; readers outside any provider get the default
     * factory's value.
     */
    public static final DynamicProvidableCompositionLocal LocalSnackbarHostState;

    static {
        Dependencies$$ExternalSyntheticLambda2 defaultFactory = new Dependencies$$ExternalSyntheticLambda2(15);
        LocalSnackbarHostState = new DynamicProvidableCompositionLocal(defaultFactory);
    }
}

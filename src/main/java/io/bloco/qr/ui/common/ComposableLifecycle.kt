/*
 * Bridges Android lifecycle events into Compose: while this composable stays in the composition,
 * each event from the owner's lifecycle is forwarded to onEvent.
 */
package io.bloco.qr.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner

@Composable
fun ComposableLifecycle(lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
                        onEvent: (LifecycleOwner, Lifecycle.Event) -> Unit) {
    // Keyed on the owner, so a changed owner drops the old observer before a new one registers.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { source, event -> onEvent(source, event) }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}

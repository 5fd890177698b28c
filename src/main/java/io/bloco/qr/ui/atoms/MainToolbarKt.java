package io.bloco.qr.ui.atoms;

import androidx.compose.material3.AppBarKt;
import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.ColorSchemeKt;
import androidx.compose.material3.TopAppBarColors;
import androidx.compose.material3.TopAppBarDefaults;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.RecomposeScopeImpl;
import androidx.compose.runtime.StaticProvidableCompositionLocal;
import androidx.compose.runtime.internal.Utils_jvmKt;
import androidx.compose.ui.graphics.Color;

import io.bloco.qr.ui.Screen;
import io.bloco.qr.ui.Screen$Reader;
import io.bloco.qr.ui.main.BottomBarKt$$ExternalSyntheticLambda0;

public abstract class MainToolbarKt {
    /**
     * Draws the top app bar with the title of the given screen; the Reader screen gets special
     * title coloring.
     */
    public static final void MainToolbar(Screen screen, ComposerImpl composer, int changed) {
        composer.startRestartGroup(228570570);
        // Skip recomposition when nothing changed
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            boolean isReader = screen instanceof Screen$Reader;
            AppBarKt.TopAppBar_GHTll3U(Utils_jvmKt.rememberComposableLambda(1257992590,
                    new MainToolbarKt$MainToolbar$1(screen, isReader), composer), null, null, null, 0.0F, null,
                    topAppBarColors(composer), composer, 6, 190);
        }
        // endRestartGroup returns null when this group needs no restart, so the block is set only
        // when a scope exists.
        RecomposeScopeImpl scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new BottomBarKt$$ExternalSyntheticLambda0(changed, 3, screen);
        }
    }

    /**
     * Transparent container, so content behind shows through; title, action and navigation icons
     * all use onBackground.
     */
    public static final TopAppBarColors topAppBarColors(ComposerImpl composer) {
        composer.startReplaceGroup(-363706678);
        float expandedHeight = TopAppBarDefaults.TopAppBarExpandedHeight;
        long containerColor = Color.Transparent;
        StaticProvidableCompositionLocal localColorScheme = ColorSchemeKt.LocalColorScheme;
        long titleColor = ((ColorScheme) composer.consume(localColorScheme)).onBackground;
        long actionIconColor = ((ColorScheme) composer.consume(localColorScheme)).onBackground;
        long navigationIconColor = ((ColorScheme) composer.consume(localColorScheme)).onBackground;
        // An Unspecified color passed to copy keeps the default for the scrolled container slot.
        long scrolledContainerColor = Color.Unspecified;
        TopAppBarColors colors = TopAppBarDefaults.getDefaultTopAppBarColors$material3_release((ColorScheme) composer.consume(localColorScheme))
                .copy_t635Npw(containerColor, scrolledContainerColor, navigationIconColor, titleColor, actionIconColor);
        // Closes the replace group opened at the top; start and end must stay paired.
        composer.end(false);
        return colors;
    }
}

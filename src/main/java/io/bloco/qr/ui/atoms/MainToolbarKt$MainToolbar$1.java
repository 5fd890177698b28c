package io.bloco.qr.ui.atoms;

import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.ColorSchemeKt;
import androidx.compose.material3.TextKt;
import androidx.compose.material3.Typography;
import androidx.compose.material3.TypographyKt;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.text.TextStyle;
import androidx.navigation.NavHostController;

import io.bloco.qr.ui.Screen;
import io.bloco.qr.ui.main.BottomBarKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * One Function2 class serves two composable bodies. The constructor used fixes kind, and kind
 * fixes the runtime type of captured.
 */
public final class MainToolbarKt$MainToolbar$1 implements Function2 {
    // 0: toolbar title, 1: bottom bar
    public final int kind;
    /**
     * Holds a Screen when kind is 0 and a NavHostController when kind is 1; invoke casts on that
     * basis.
     */
    public final Object captured;
    public final boolean isReader;

    public MainToolbarKt$MainToolbar$1(Screen screen, boolean isReader) {
        kind = 0;
        captured = screen;
        this.isReader = isReader;
    }

    public MainToolbarKt$MainToolbar$1(boolean isReader, NavHostController controller) {
        kind = 1;
        this.isReader = isReader;
        captured = controller;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // Any kind other than 0 takes the bottom bar branch.
        switch (kind) {
            case 0:
                {
                    ComposerImpl composer = (ComposerImpl) composerArg;
                    if ((((Number) changedArg).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        String title = StringResources_androidKt.stringResource(((Screen) captured).titleRes, composer);
                        TextStyle headlineMedium = ((Typography) composer.consume(TypographyKt.LocalTypography)).headlineMedium;
                        // The conditional theme read sits in its own replace group, closed by
                        // end(false) below.
                        composer.startReplaceGroup(-246900216);
                        // Reader titles are white whatever the theme; other screens follow
                        // onBackground.
                        long color = isReader ? Color.White
                                : ((ColorScheme) composer.consume(ColorSchemeKt.LocalColorScheme)).onBackground;
                        composer.end(false);
                        TextKt.Text__4IGK_g(title, null, color, 0L, null, 0L, null, 0L, 0, false, 0, 0, headlineMedium,
                                composer, 0, 0, 65530);
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    ComposerImpl composer = (ComposerImpl) composerArg;
                    if ((((Number) changedArg).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else if (isReader) {
                        BottomBarKt.BottomBar((NavHostController) captured, composer, 0);
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}

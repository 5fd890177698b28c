/*
 * Holds two fixed palettes of 35 colour values each, one for light and one for dark, as static
 * long constants. The class's static initializer fills every constant once by passing a literal to
 * Brush.Color, before any field is first read. Each field is final, so every field needs exactly
 * one assignment in the static block. Several literals recur across roles and across the two
 * palettes, so the two palettes share some values.
 */
package io.bloco.qr.ui.theme;

/**
 * Being abstract with no instance members, the class is only a holder for its constants.
 */
public abstract class ColorKt {
    /**
     * Fields from here down to surfaceContainerHighestLight form the light palette, in the same
     * order as their assignments below.
     */
    public static final long primaryLight;
    public static final long onPrimaryLight;
    public static final long primaryContainerLight;
    public static final long onPrimaryContainerLight;
    public static final long secondaryLight;
    public static final long onSecondaryLight;
    public static final long secondaryContainerLight;
    public static final long onSecondaryContainerLight;
    public static final long tertiaryLight;
    public static final long onTertiaryLight;
    public static final long tertiaryContainerLight;
    public static final long onTertiaryContainerLight;
    public static final long errorLight;
    public static final long onErrorLight;
    public static final long errorContainerLight;
    public static final long onErrorContainerLight;
    public static final long backgroundLight;
    public static final long onBackgroundLight;
    public static final long surfaceLight;
    public static final long onSurfaceLight;
    public static final long surfaceVariantLight;
    public static final long onSurfaceVariantLight;
    public static final long outlineLight;
    public static final long outlineVariantLight;
    public static final long scrimLight;
    public static final long inverseSurfaceLight;
    public static final long inverseOnSurfaceLight;
    public static final long inversePrimaryLight;
    public static final long surfaceDimLight;
    public static final long surfaceBrightLight;
    public static final long surfaceContainerLowestLight;
    public static final long surfaceContainerLowLight;
    public static final long surfaceContainerLight;
    public static final long surfaceContainerHighLight;
    public static final long surfaceContainerHighestLight;
    /**
     * Fields from here down to surfaceContainerHighestDark form the dark palette, with the same 35
     * role names ending in Dark.
     */
    public static final long primaryDark;
    public static final long onPrimaryDark;
    public static final long primaryContainerDark;
    public static final long onPrimaryContainerDark;
    public static final long secondaryDark;
    public static final long onSecondaryDark;
    public static final long secondaryContainerDark;
    public static final long onSecondaryContainerDark;
    public static final long tertiaryDark;
    public static final long onTertiaryDark;
    public static final long tertiaryContainerDark;
    public static final long onTertiaryContainerDark;
    public static final long errorDark;
    public static final long onErrorDark;
    public static final long errorContainerDark;
    public static final long onErrorContainerDark;
    public static final long backgroundDark;
    public static final long onBackgroundDark;
    public static final long surfaceDark;
    public static final long onSurfaceDark;
    public static final long surfaceVariantDark;
    public static final long onSurfaceVariantDark;
    public static final long outlineDark;
    public static final long outlineVariantDark;
    public static final long scrimDark;
    public static final long inverseSurfaceDark;
    public static final long inverseOnSurfaceDark;
    public static final long inversePrimaryDark;
    public static final long surfaceDimDark;
    public static final long surfaceBrightDark;
    public static final long surfaceContainerLowestDark;
    public static final long surfaceContainerLowDark;
    public static final long surfaceContainerDark;
    public static final long surfaceContainerHighDark;
    public static final long surfaceContainerHighestDark;

    static {
        // Each literal goes through Brush.Color, and the long it returns is what the field keeps,
        // so the field need not equal the literal.
        primaryLight = Brush.Color(4280972709L);
        // onPrimaryLight, onSecondaryLight, onTertiaryLight, onErrorLight and
        // surfaceContainerLowestLight all receive the same literal, so they hold the same value.
        onPrimaryLight = Brush.Color(4294967295L);
        primaryContainerLight = Brush.Color(4291160063L);
        onPrimaryContainerLight = Brush.Color(4280032276L);
        secondaryLight = Brush.Color(4278216820L);
        onSecondaryLight = Brush.Color(4294967295L);
        secondaryContainerLight = Brush.Color(4288606205L);
        onSecondaryContainerLight = Brush.Color(4278198052L);
        tertiaryLight = Brush.Color(4283786275L);
        onTertiaryLight = Brush.Color(4294967295L);
        tertiaryContainerLight = Brush.Color(4292406170L);
        // QrColorKt uses this literal and the one for tertiaryContainerLight as its light success
        // colours, so the two files match here.
        onTertiaryContainerLight = Brush.Color(4279639552L);
        errorLight = Brush.Color(4290386458L);
        onErrorLight = Brush.Color(4294967295L);
        errorContainerLight = Brush.Color(4294957782L);
        onErrorContainerLight = Brush.Color(4282449922L);
        backgroundLight = Brush.Color(4294965490L);
        onBackgroundLight = Brush.Color(4280228627L);
        // surfaceBrightLight below gets the same literal as surfaceLight.
        surfaceLight = Brush.Color(4294769388L);
        onSurfaceLight = Brush.Color(4280032276L);
        surfaceVariantLight = Brush.Color(4293714383L);
        onSurfaceVariantLight = Brush.Color(4283254329L);
        outlineLight = Brush.Color(4286477927L);
        outlineVariantLight = Brush.Color(4291872180L);
        // scrimDark gets the same literal as scrimLight.
        scrimLight = Brush.Color(4278190080L);
        inverseSurfaceLight = Brush.Color(4281413928L);
        inverseOnSurfaceLight = Brush.Color(4294177252L);
        inversePrimaryLight = Brush.Color(4293378668L);
        surfaceDimLight = Brush.Color(4292664014L);
        surfaceBrightLight = Brush.Color(4294769388L);
        surfaceContainerLowestLight = Brush.Color(4294967295L);
        surfaceContainerLowLight = Brush.Color(4294374631L);
        surfaceContainerLight = Brush.Color(4293979873L);
        surfaceContainerHighLight = Brush.Color(4293650652L);
        surfaceContainerHighestLight = Brush.Color(4293256150L);
        // primaryDark uses the same literal as primaryLight, so the primary colour does not change
        // between the two palettes.
        primaryDark = Brush.Color(4280972709L);
        // onPrimaryDark, onPrimaryContainerDark, onBackgroundDark, onSurfaceDark and
        // onSurfaceVariantDark all reuse the literal given to backgroundLight.
        onPrimaryDark = Brush.Color(4294965490L);
        primaryContainerDark = Brush.Color(4279383885L);
        onPrimaryContainerDark = Brush.Color(4294965490L);
        secondaryDark = Brush.Color(4286764000L);
        onSecondaryDark = Brush.Color(4278203965L);
        secondaryContainerDark = Brush.Color(4278210392L);
        // Several container pairs swap roles between palettes: this literal is
        // secondaryContainerLight's, and the same holds for onTertiaryContainerDark with
        // tertiaryContainerLight and onErrorContainerDark with errorContainerLight.
        onSecondaryContainerDark = Brush.Color(4288606205L);
        tertiaryDark = Brush.Color(4290563969L);
        onTertiaryDark = Brush.Color(4280890624L);
        tertiaryContainerDark = Brush.Color(4282272780L);
        onTertiaryContainerDark = Brush.Color(4292406170L);
        errorDark = Brush.Color(4294948011L);
        onErrorDark = Brush.Color(4285071365L);
        errorContainerDark = Brush.Color(4287823882L);
        onErrorContainerDark = Brush.Color(4294957782L);
        backgroundDark = Brush.Color(4279702283L);
        onBackgroundDark = Brush.Color(4294965490L);
        surfaceDark = Brush.Color(4279440396L);
        onSurfaceDark = Brush.Color(4294965490L);
        // surfaceVariantDark and outlineVariantDark both reuse the literal given to
        // onSurfaceVariantLight.
        surfaceVariantDark = Brush.Color(4283254329L);
        onSurfaceVariantDark = Brush.Color(4294965490L);
        outlineDark = Brush.Color(4288254080L);
        outlineVariantDark = Brush.Color(4283254329L);
        scrimDark = Brush.Color(4278190080L);
        // The inverse pair also crosses palettes: inverseSurfaceDark takes
        // surfaceContainerHighestLight's literal and inverseOnSurfaceDark takes
        // inverseSurfaceLight's.
        inverseSurfaceDark = Brush.Color(4293256150L);
        inverseOnSurfaceDark = Brush.Color(4281413928L);
        inversePrimaryDark = Brush.Color(4285946379L);
        // surfaceDimDark gets the same literal as surfaceDark.
        surfaceDimDark = Brush.Color(4279440396L);
        surfaceBrightDark = Brush.Color(4282006065L);
        surfaceContainerLowestDark = Brush.Color(4279111432L);
        // surfaceContainerLowDark reuses the literal given to onPrimaryContainerLight and
        // onSurfaceLight.
        surfaceContainerLowDark = Brush.Color(4280032276L);
        surfaceContainerDark = Brush.Color(4280295448L);
        surfaceContainerHighDark = Brush.Color(4280953378L);
        surfaceContainerHighestDark = Brush.Color(4281677101L);
    }

}

/*
 * Fixed two-value choice between a light and a dark appearance.
 */
package io.bloco.qr.data.models;

public enum LightDarkTheme {
    Light,
    Dark
}

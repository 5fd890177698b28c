package io.bloco.qr.data.models

/**
 * value is the string stored in the preferences, so changing it leaves saved choices unread.
 */
enum class LightDarkMode(val value: String) {
    System("system"),
    Light("light"),
    Dark("dark"),
}

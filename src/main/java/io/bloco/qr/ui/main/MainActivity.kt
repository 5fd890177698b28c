/*
 * Hosts the whole app in one Compose activity. Every intent it receives, at creation and later,
 * goes to the shared intent manager. Once the user preferences are read, it builds the theme, a
 * scaffold with snackbar host and bottom bar, and a navigation graph of intro, Reader, History,
 * Settings and a reading by id, each view model made from the App's dependencies. It also
 * implements ReadingScanningHandler, turning each reading action into a system intent started
 * through launchIntent, or into a clipboard copy.
 */
package io.bloco.qr.ui.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build
import android.os.Bundle
import android.provider.CalendarContract
import android.provider.ContactsContract
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import io.bloco.qr.App
import io.bloco.qr.data.models.Content
import io.bloco.qr.ui.Screen
import io.bloco.qr.ui.history.HistoryScreen
import io.bloco.qr.ui.history.HistoryViewModel
import io.bloco.qr.ui.intro.IntroScreen
import io.bloco.qr.ui.reader.ReaderScreen
import io.bloco.qr.ui.reader.ReaderViewModel
import io.bloco.qr.ui.reading.ReadingActionsKt.launchIntent
import io.bloco.qr.ui.reading.ReadingScanningHandler
import io.bloco.qr.ui.reading.ReadingScreen
import io.bloco.qr.ui.reading.ReadingViewModel
import io.bloco.qr.ui.settings.SettingsScreen
import io.bloco.qr.ui.settings.SettingsViewModel
import io.bloco.qr.ui.theme.QrTheme
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.launch

/**
 * Dynamic local for the snackbar host state; readers outside any provider get the default
 * factory's value.
 */
val LocalSnackbarHostState = compositionLocalOf<SnackbarHostState?> { null }

/**
 * Route of the intro destination, kept out of Screen; it is the start destination only before the
 * first opening and is popped once the intro finishes.
 */
private const val INTRO_ROUTE = "intro"

class MainActivity : ComponentActivity(), ReadingScanningHandler {

    /**
     * Resolved on first use, from onCreate on, when the activity's application is set; the cast
     * requires the application class to be App.
     */
    private val dependencies by lazy { (application as App).dependencies }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launch intent is handed over before any UI is set; onNewIntent below does the same
        // for intents that arrive while the activity already exists, such as a later share.
        dependencies.intentManager.onReceived(intent)
        enableEdgeToEdge()
        setContent {
            val userPreferences = dependencies.userPreferences
            // Each preference is null until its first value arrives; collectAsStateWithLifecycle
            // collects only while the activity is at least STARTED.
            val mode = userPreferences.lightDarkMode.collectAsStateWithLifecycle(null).value
            val dynamicColor = userPreferences.dynamicThemeEnabled.collectAsStateWithLifecycle(null).value
            val wasOpened = userPreferences.wasOpened.collectAsStateWithLifecycle(null).value
            // Nothing is drawn until the preferences are read, so the first frame has its theme
            // and its start screen.
            if (mode == null || dynamicColor == null || wasOpened == null) return@setContent
            // remember fixes the start destination at first composition. On a first start
            // wasOpened is false, so the start is intro; when markAsOpened makes it true the graph
            // keeps intro as start, and the popUpTo below takes the intro off the back stack.
            val startDestination = remember { if (wasOpened) Screen.Reader.route else INTRO_ROUTE }
            val navController = rememberNavController()
            val backStackEntry by navController.currentBackStackEntryAsState()
            // While the back stack is still empty the entry is null and isReader is false; only
            // the Reader shows the bottom bar and passes blockLightStatusBars.
            val isReader = backStackEntry?.destination?.route == Screen.Reader.route
            // Remembered across recompositions and provided through LocalSnackbarHostState below,
            // so ReaderScreen's scan-failure message appears in this scaffold's host.
            val snackbarHostState = remember { SnackbarHostState() }

            QrTheme(mode, dynamicColor, blockLightStatusBars = isReader) {
                Scaffold(
                    snackbarHost = { SnackbarHost(snackbarHostState) },
                    bottomBar = { if (isReader) BottomBar(navController) },
                    // Each screen keeps clear of the system bars itself.
                    contentWindowInsets = WindowInsets(0, 0, 0, 0),
                ) { padding ->
                    CompositionLocalProvider(LocalSnackbarHostState provides snackbarHostState) {
                        NavHost(
                            navController,
                            startDestination,
                            Modifier
                                .padding(padding)
                                // A tap anywhere but on the snackbar dismisses it.
                                .pointerInput(snackbarHostState) {
                                    // awaitEachGesture loops once per gesture. The first down is
                                    // seen in the Initial pass, before the screens' own handlers,
                                    // and is not consumed, so the tap still reaches the control
                                    // under it.
                                    awaitEachGesture {
                                        awaitFirstDown(pass = PointerEventPass.Initial)
                                        snackbarHostState.currentSnackbarData?.dismiss()
                                    }
                                },
                        ) {
                            composable(INTRO_ROUTE) {
                                // markAsOpened runs in the activity's lifecycle scope, so it is
                                // not cancelled when this destination leaves the composition;
                                // popUpTo with inclusive removes the intro, so Back from the
                                // Reader does not return to it.
                                IntroScreen(onFinish = {
                                    lifecycleScope.launch { userPreferences.markAsOpened() }
                                    navController.navigate(Screen.Reader.route) {
                                        popUpTo(INTRO_ROUTE) { inclusive = true }
                                    }
                                })
                            }
                            // viewModel { } builds each view model once for its back stack entry
                            // and keeps it across recompositions and configuration changes.
                            composable(Screen.Reader.route) {
                                ReaderScreen(
                                    viewModel {
                                        ReaderViewModel(
                                            dependencies.readingRepository,
                                            dependencies.intentManager,
                                            dependencies.imageProcessor,
                                        )
                                    },
                                    onReadingOpen = { navController.navigate(Screen.Reading(it).route) },
                                )
                            }
                            composable(Screen.History.route) {
                                HistoryScreen(
                                    viewModel { HistoryViewModel(dependencies.readingRepository) },
                                    onReadingOpen = { navController.navigate(Screen.Reading(it).route) },
                                )
                            }
                            composable(Screen.Settings.route) {
                                SettingsScreen(viewModel { SettingsViewModel(userPreferences) })
                            }
                            // The id is a string path argument; if absent, the view model gets an
                            // empty id, not null.
                            composable("reading/{id}", Screen.Reading.ARGUMENTS) { entry ->
                                ReadingScreen(
                                    viewModel {
                                        ReadingViewModel(
                                            entry.arguments?.getString("id").orEmpty(),
                                            dependencies.readingRepository,
                                            userPreferences,
                                            dependencies.checkRisk,
                                            dependencies.codeGenerator,
                                        )
                                    },
                                    onClose = { navController.popBackStack() },
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The new intent goes straight to the intent manager; the activity's intent property is left
     * as it was.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        dependencies.intentManager.onReceived(intent)
    }

    // Reading actions: each starts the system's screen for its content

    override fun callPhone(number: String) =
        launchIntent(this, Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)))

    /**
     * Only the phone field of the new-contact form is filled.
     */
    override fun addPhoneContact(content: Content.Phone) =
        launchIntent(this, contactInsertIntent().putExtra(ContactsContract.Intents.Insert.PHONE, content.phone))

    /**
     * Only the first phone, e-mail and address are passed, and address lines are joined with a
     * comma and space, e.g. ["Line A", "Line B"] gives "Line A, Line B". A missing value is put as
     * a null extra.
     */
    override fun addContact(content: Content.Contact) =
        launchIntent(
            this,
            contactInsertIntent()
                .putExtra(ContactsContract.Intents.Insert.NAME, content.name.formatted)
                .putExtra(ContactsContract.Intents.Insert.COMPANY, content.organization)
                .putExtra(ContactsContract.Intents.Insert.JOB_TITLE, content.title)
                .putExtra(ContactsContract.Intents.Insert.PHONE, content.phones.firstOrNull()?.number)
                .putExtra(ContactsContract.Intents.Insert.EMAIL, content.emails.firstOrNull()?.address)
                .putExtra(
                    ContactsContract.Intents.Insert.POSTAL,
                    content.addresses.firstOrNull()?.lines?.joinToString(", "),
                ),
        )

    /**
     * The insert action with the raw contact type opens a new-contact form; shared by both contact
     * actions.
     */
    private fun contactInsertIntent() =
        Intent(ContactsContract.Intents.Insert.ACTION).setType(ContactsContract.RawContacts.CONTENT_TYPE)

    /**
     * Start and end times may be null; present ones are turned into epoch milliseconds in the
     * device's time zone.
     */
    override fun addEvent(content: Content.CalendarEvent) =
        launchIntent(
            this,
            Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, content.summary)
                .putExtra(CalendarContract.Events.DESCRIPTION, content.description)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, content.location)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, content.start?.toEpochMilli())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, content.end?.toEpochMilli()),
        )

    /**
     * Treats the local date-time as being in the device's current zone, e.g. 10:00 in a zone at
     * UTC+2 gives the instant 08:00 UTC.
     */
    private fun LocalDateTime.toEpochMilli() = atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    override fun openLink(link: Content.Link) =
        launchIntent(this, Intent(Intent.ACTION_VIEW, Uri.parse(link.url)))

    override fun openMap(location: Content.Location) {
        // The point goes both in the geo URI and in its q query, e.g. latitude 38.7 and longitude
        // -9.1 give geo:38.7,-9.1?q=38.7,-9.1.
        val point = "${location.latitude},${location.longitude}"
        launchIntent(this, Intent(Intent.ACTION_VIEW, Uri.parse("geo:$point?q=$point")))
    }

    /**
     * Offered on API 30 and above only (the screen opens the Wi-Fi settings below that).
     */
    @RequiresApi(Build.VERSION_CODES.R)
    override fun connectToWifi(wifi: Content.Wifi) {
        // Only WPA content with a password gets a WPA2 passphrase; any other case is suggested
        // with the SSID alone.
        val suggestion = WifiNetworkSuggestion.Builder().setSsid(wifi.ssid)
        if (wifi.encryptionType == Content.Wifi.EncryptionType.WPA && wifi.password != null) {
            suggestion.setWpa2Passphrase(wifi.password)
        }
        // The settings screen receives a list holding just this one suggestion.
        launchIntent(
            this,
            Intent(Settings.ACTION_WIFI_ADD_NETWORKS)
                .putParcelableArrayListExtra(Settings.EXTRA_WIFI_NETWORK_LIST, arrayListOf(suggestion.build())),
        )
    }

    /**
     * Puts the text on the primary clip as plain text with a null label, replacing what was there.
     */
    override fun copy(text: String) =
        (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(null, text))
}

package io.bloco.qr.ui.main

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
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
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import io.bloco.qr.App
import io.bloco.qr.ui.Screen
import io.bloco.qr.ui.history.HistoryScreen
import io.bloco.qr.ui.history.HistoryViewModel
import io.bloco.qr.ui.intro.IntroScreen
import io.bloco.qr.ui.reader.ReaderScreen
import io.bloco.qr.ui.reader.ReaderViewModel
import io.bloco.qr.ui.reading.ReadingScreen
import io.bloco.qr.ui.reading.ReadingViewModel
import io.bloco.qr.ui.settings.SettingsScreen
import io.bloco.qr.ui.settings.SettingsViewModel
import io.bloco.qr.ui.theme.QrTheme
import kotlinx.coroutines.launch

/**
 * Dynamic local for the snackbar host state; readers outside any provider get null.
 */
val LocalSnackbarHostState = compositionLocalOf<SnackbarHostState?> { null }

private const val INTRO_ROUTE = "intro"

class MainActivity : ComponentActivity() {

    private val dependencies by lazy { (application as App).dependencies }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dependencies.intentManager.onReceived(intent)
        enableEdgeToEdge()
        setContent {
            val userPreferences = dependencies.userPreferences
            val mode = userPreferences.lightDarkMode.collectAsStateWithLifecycle(null).value
            val dynamicColor = userPreferences.dynamicThemeEnabled.collectAsStateWithLifecycle(null).value
            val wasOpened = userPreferences.wasOpened.collectAsStateWithLifecycle(null).value
            // Nothing is drawn until the preferences are read, so the first frame has its theme
            // and its start screen.
            if (mode == null || dynamicColor == null || wasOpened == null) return@setContent
            val startDestination = remember { if (wasOpened) Screen.Reader.route else INTRO_ROUTE }
            val navController = rememberNavController()
            val backStackEntry by navController.currentBackStackEntryAsState()
            val isReader = backStackEntry?.destination?.route == Screen.Reader.route
            val snackbarHostState = remember { SnackbarHostState() }

            QrTheme(mode, dynamicColor, blockLightStatusBars = isReader) {
                Scaffold(
                    snackbarHost = { SnackbarHost(snackbarHostState) },
                    bottomBar = { if (isReader) BottomBar(navController) },
                    // Each screen keeps clear of the system bars itself.
                    contentWindowInsets = WindowInsets(0, 0, 0, 0),
                ) { padding ->
                    CompositionLocalProvider(LocalSnackbarHostState provides snackbarHostState) {
                        NavHost(navController, startDestination, Modifier.padding(padding)) {
                            composable(INTRO_ROUTE) {
                                IntroScreen(onFinish = {
                                    lifecycleScope.launch { userPreferences.markAsOpened() }
                                    navController.navigate(Screen.Reader.route) {
                                        popUpTo(INTRO_ROUTE) { inclusive = true }
                                    }
                                })
                            }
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

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        dependencies.intentManager.onReceived(intent)
    }
}

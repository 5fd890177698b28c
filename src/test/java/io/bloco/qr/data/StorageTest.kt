/*
 * Exercises the reading repository and the user preferences of the running App under Robolectric,
 * through the dependencies the App builds. Before each test it waits for every child job of the
 * app's coroutine scope, so work started at launch cannot race the test's writes. Readings come
 * from one helper with a fixed base time, and their whole-minute offsets decide list order. The
 * tests cover a round trip of each content kind and risk status, the remove, undo, delete and pin
 * cycle, the purge at launch, and the preference defaults and the fallback for an unknown mode.
 */
package io.bloco.qr.data

import androidx.datastore.preferences.core.edit
import io.bloco.qr.App
import io.bloco.qr.data.models.CodeFormat
import io.bloco.qr.data.models.Content
import io.bloco.qr.data.models.Content.Contact
import io.bloco.qr.data.models.LightDarkMode
import io.bloco.qr.data.models.Reading
import io.bloco.qr.data.models.RiskStatus
import io.bloco.qr.data.models.RiskStatus.Threat
import io.bloco.qr.data.preferences.UserPreferences
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * A getter rather than a stored value, so each use reads whatever repository the App's
     * dependencies hold at that moment.
     */
    private val repository get() = app.dependencies.readingRepository
    private val t0 = LocalDateTime.of(2024, 5, 1, 10, 0)

    /**
     * The defaults build a reading that is not removed, with Unknown content whose text is the id
     * itself. minutes shifts the time from t0, so minutes = 2 gives 10:02 on the same day.
     */
    private fun reading(id: String, content: Content = Content.Unknown(null, id), minutes: Long = 0, status: RiskStatus = RiskStatus.NotApplicable, removed: Boolean = false) =
        Reading(id, content, t0.plusMinutes(minutes), status, removed, false)

    // The purge App.onCreate started ends before a test writes
    private fun awaitStart() = runBlocking { app.coroutineScope.coroutineContext[Job]!!.children.toList().joinAll() }

    @Before
    fun setUp() = awaitStart()

    @Test
    fun everyContentAndRiskStatusRoundTrips() = runBlocking {
        // Most contents share one format value. Product is checked with a second format and with a
        // null format.
        val f = CodeFormat(256)
        val contents = listOf(
            Content.Book(f, "9780306406157"),
            Content.CalendarEvent(f, t0, null, "d", "here", null, "CONFIRMED", "s"),
            Contact(Contact.PersonName("Ann", "Ann Lee", "Lee", null, null, null, null), "Org", null,
                listOf(Contact.Address(listOf("1 Road", "Town"), Contact.Type.Home)),
                listOf(Contact.Email("a@b.c", Contact.Type.Work)),
                listOf(Contact.Phone("+1", Contact.Phone.Type.Mobile)), listOf("https://a.b")),
            Content.Email(f, "a@b.c"),
            Content.Link(f, "https://a.b/?q=1", "A"),
            Content.Location(f, 51.5, -0.12),
            Content.Phone(f, "+123"),
            Content.Product(CodeFormat(32), "4006381333931"),
            Content.Product(null, "123"),
            Content.Unknown(null, "text"),
            Content.Wifi(f, "Home", null, Content.Wifi.EncryptionType.WPA),
        )
        // Only the first four readings get these statuses, and getOrElse gives NotApplicable to
        // every later index; for example, index 5, the Link, is stored as NotApplicable.
        // CheckFailed with an empty threat list is included so that it also has to round-trip.
        val statuses = listOf(RiskStatus.NotChecked, RiskStatus.CheckPassed, RiskStatus.CheckFailed(listOf(Threat.Malware, Threat.SocialEngineering, Threat.UnwantedSoftware)), RiskStatus.CheckFailed(emptyList()))
        contents.forEachIndexed { i, content ->
            val saved = reading("r$i", content, i.toLong(), statuses.getOrElse(i) { RiskStatus.NotApplicable })
            repository.addOrUpdate(saved)
            // get(...).first() takes the row's current emission and compares it with equals, so
            // any field that the storage drops or alters fails here.
            assertEquals(saved, repository.get(saved.id).first())
        }
        // Upsert: the same id updates the row instead of failing
        repository.addOrUpdate(reading("r0", Content.Unknown(null, "new")))
        assertEquals(Content.Unknown(null, "new"), repository.get("r0").first()!!.content)
    }

    @Test
    fun removeUndoDeleteAndPin() = runBlocking {
        // Minutes 0, 1 and 2 give a, b and c rising times, so the newest-first list reads c, b, a.
        listOf("a", "b", "c").forEachIndexed { i, id -> repository.addOrUpdate(reading(id, minutes = i.toLong())) }
        assertEquals(listOf("c", "b", "a"), repository.list().first().map { it.id })

        // An unlimited channel lets the collector send every count without suspending, so no
        // emission is lost between receives.
        val counts = Channel<Long>(Channel.UNLIMITED)
        // The count flow is collected on the IO dispatcher in a child coroutine, while the test
        // coroutine waits on the channel for each new count.
        val watch = launch(Dispatchers.IO) { repository.countRemoved().collect { counts.send(it) } }
        // The first emission is the count before any change, which is zero.
        assertEquals(0L, counts.receive())
        repository.markAsRemoved(listOf("a", "c"))
        // The timeout bounds how long the test waits for the flow to emit again after the rows are
        // marked.
        assertEquals(2L, withTimeout(5000) { counts.receive() })
        // The collector must be cancelled, because runBlocking waits for its children and would
        // otherwise never return.
        watch.cancel()
        // Readings marked as removed drop out of the list.
        assertEquals(listOf("b"), repository.list().first().map { it.id })

        // undoRemoved brings back every marked reading: the count returns to 0 and all three
        // readings list again.
        repository.undoRemoved()
        assertEquals(0L, repository.countRemoved().first())
        assertEquals(3, repository.list().first().size)

        repository.markAsRemoved(listOf("a"))
        // Only rows marked as removed are deleted: a goes for good and get emits null, while c and
        // b remain in newest-first order.
        repository.deleteRemoved()
        assertEquals(0L, repository.countRemoved().first())
        assertNull(repository.get("a").first())
        assertEquals(listOf("c", "b"), repository.list().first().map { it.id })

        repository.setPinned("b", true)
        assertEquals(true, repository.get("b").first()!!.isPinned)
        repository.setPinned("b", false)
        assertEquals(false, repository.get("b").first()!!.isPinned)
    }

    @Test
    fun appStartPurgesRemovedReadings() = runBlocking {
        // The removed reading is stored before the restart, so only the restart can delete it.
        repository.addOrUpdate(reading("gone", removed = true))
        repository.addOrUpdate(reading("kept"))
        // Runs App.onCreate again on an app that has already started, then waits for the scope's
        // jobs so the purge is complete before the checks.
        app.onCreate()
        awaitStart()
        assertNull(repository.get("gone").first())
        assertEquals(listOf("kept"), repository.list().first().map { it.id })
    }

    @Test
    fun preferencesDefaultAndRoundTrip() = runBlocking {
        val prefs = app.dependencies.userPreferences
        // A fresh store yields Light mode, dynamic colour off, the risk check on, and not yet
        // opened.
        assertEquals(LightDarkMode.Light, prefs.lightDarkMode.first())
        assertEquals(false, prefs.dynamicThemeEnabled.first())
        assertEquals(true, prefs.checkRiskEnabled.first())
        assertEquals(false, prefs.wasOpened.first())

        // The reads right after the setters expect each setter to have stored its value by the
        // time it returns.
        prefs.setLightDarkMode(LightDarkMode.Dark)
        prefs.setDynamicThemeEnabled(true)
        prefs.setCheckRiskEnabled(false)
        prefs.markAsOpened()
        assertEquals(LightDarkMode.Dark, prefs.lightDarkMode.first())
        assertEquals(true, prefs.dynamicThemeEnabled.first())
        assertEquals(false, prefs.checkRiskEnabled.first())
        assertEquals(true, prefs.wasOpened.first())

        // An unknown stored mode reads as Light
        prefs.dataStoreFlow().first().edit { it[UserPreferences.LIGHT_DARK_MODE] = "sepia" }
        assertEquals(LightDarkMode.Light, prefs.lightDarkMode.first())
    }
}

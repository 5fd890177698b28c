/*
 * Tests the link risk check through the reading screen, through ReadingViewModel and through
 * CheckRisk directly. Each test first points the check at a local server via the webrisk.url
 * system property: WebRiskStandIn answers from a threat list, while the private Server replies
 * with whatever status and body the test sets and records every query. Results land in the
 * repository as a RiskStatus, which stored reads back.
 */
package io.bloco.qr.ui.reading

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sun.net.httpserver.HttpServer
import io.bloco.qr.App
import io.bloco.qr.R
import io.bloco.qr.common.Failure
import io.bloco.qr.common.Success
import io.bloco.qr.data.CheckRisk
import io.bloco.qr.data.models.Content
import io.bloco.qr.data.models.RiskStatus
import io.bloco.qr.data.models.RiskStatus.Threat
import io.bloco.qr.ui.main.MainActivity
import io.bloco.qr.ui.shows
import io.bloco.qr.ui.text
import io.bloco.qr.ui.reading.ReadingViewModel.RiskCheckState
import io.bloco.qr.webrisk.WebRiskStandIn
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RiskCheckTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val dependencies get() = (rule.activity.application as App).dependencies

    /**
     * Throws through !! if the id is not in the repository.
     */
    private fun stored(id: String) = runBlocking { rule.repository.get(id).first()!!.riskStatus }

    /**
     * Links start as NotChecked, so opening one makes the screen ask the service.
     */
    private fun link(id: String, url: String) = reading(id, Content.Link(url = url), RiskStatus.NotChecked)

    private fun useService(url: String) = System.setProperty("webrisk.url", url)

    /** A local server answering every request with the current status and body; it keeps the queries it got. */
    private class Server(var status: Int = 200, var body: String = "{}") {
        // status and body are read on each request, so a test can change the answer between calls;
        // queries are kept still percent-encoded.
        val queries = mutableListOf<String>()
        val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                queries += "${exchange.requestURI.path}?${exchange.requestURI.rawQuery}"
                val bytes = body.toByteArray()
                exchange.sendResponseHeaders(status, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
        val url = "http://127.0.0.1:${http.address.port}"
    }

    @Test
    fun aLinkShowsTheStandInsResultWhichIsStoredAndShownWithoutAskingAgain() {
        val standIn = WebRiskStandIn(mapOf("https://bad.example/" to listOf("MALWARE"))).apply { start() }
        useService(standIn.baseUrl)

        rule.open(link("bad", "https://bad.example/"))
        rule.waitUntil(5_000) { rule.shows(rule.text(R.string.risk_failed)) }
        rule.onNodeWithText(rule.text(R.string.risk_threat_malware)).assertExists()
        // A listed threat is stored as CheckFailed with the mapped threat types.
        assertEquals(RiskStatus.CheckFailed(listOf(Threat.Malware)), stored("bad"))

        rule.backToReader()
        rule.open(link("good", "https://good.example/"))
        rule.waitUntil(5_000) { rule.shows(rule.text(R.string.risk_passed)) }
        assertEquals(RiskStatus.CheckPassed, stored("good"))

        // With the service gone, the stored result still shows
        standIn.stop()
        // Reopened without storing again, the saved CheckFailed shows, and no error appears
        // although nothing answers now.
        rule.backToReader()
        rule.open(link("bad", "https://bad.example/"), store = false)
        rule.waitUntil(5_000) { rule.shows(rule.text(R.string.risk_failed)) }
        assertFalse(rule.shows(rule.text(R.string.risk_error)))
    }

    @Test
    fun anUnreachableServiceGivesAnErrorAndRetryAsksAgain() {
        val port = ServerSocket(0).use { it.localPort }
        useService("http://127.0.0.1:$port")
        rule.open(link("link", "https://good.example/"))
        rule.waitUntil(5_000) { rule.shows(rule.text(R.string.risk_error)) }
        // A failed request leaves the stored status NotChecked.
        assertEquals(RiskStatus.NotChecked, stored("link"))

        // An empty threat list answers {} for every URI, so the retry passes.
        val standIn = WebRiskStandIn(emptyMap()).apply { start(port) }
        rule.onNodeWithText(rule.text(R.string.risk_check_retry)).performClick()
        rule.waitUntil(5_000) { rule.shows(rule.text(R.string.risk_passed)) }
        standIn.stop()
    }

    @Test
    fun withTheSettingOffNothingIsAskedAndOtherContentIsNotApplicable() {
        val server = Server()
        useService(server.url)
        runBlocking {
            dependencies.userPreferences.setCheckRiskEnabled(false)
            rule.repository.addOrUpdate(link("link", "https://good.example/"))
            rule.repository.addOrUpdate(reading("phone", Content.Phone(phone = "210000000")))
        }
        fun stateOf(id: String): RiskCheckState {
            // Built from the app's own dependencies; waitForIdle inside waitUntil lets its
            // coroutines run until riskCheckState is no longer null.
            val viewModel = dependencies.run { ReadingViewModel(id, readingRepository, userPreferences, checkRisk, codeGenerator) }
            rule.waitUntil(5_000) { rule.waitForIdle(); viewModel.riskCheckState.value != null }
            return viewModel.riskCheckState.value!!
        }
        // With the setting off a link stays NotChecked, a phone number is NotApplicable, nothing
        // new is stored and the server gets no query.
        assertEquals(RiskCheckState.NotChecked, stateOf("link"))
        assertEquals(RiskCheckState.NotApplicable, stateOf("phone"))
        assertEquals(RiskStatus.NotChecked, stored("link"))
        assertTrue(server.queries.isEmpty())
        server.http.stop(0)
    }

    @Test
    fun checkRiskMapsAnswersAndFailures() {
        val server = Server()
        useService(server.url)
        // CheckRisk used on its own, invoked as a function.
        val checkRisk = CheckRisk(Dispatchers.IO)
        fun check(status: Int, body: String) = runBlocking {
            server.status = status
            server.body = body
            checkRisk("https://a.example/?q=1&r=2")
        }

        // An error status and a body that is not JSON both map to a Server error.
        assertEquals(Failure(CheckRisk.Error.Server), check(500, "{}"))
        assertEquals(Failure(CheckRisk.Error.Server), check(200, "not json"))
        // Unknown threat types are dropped
        val threats = """{"threat":{"threatTypes":["MALWARE","THREAT_TYPE_UNSPECIFIED","SOCIAL_ENGINEERING"]}}"""
        assertEquals(Success(listOf(Threat.Malware, Threat.SocialEngineering)), check(200, threats))
        // An empty object means no threats.
        assertEquals(Success(emptyList<Threat>()), check(200, "{}"))
        // The request keeps its path, parameters and key; the scanned URL is encoded whole
        val query = server.queries.last()
        assertTrue(query, query.startsWith("/v1/uris:search?threatTypes=MALWARE&"))
        assertTrue(query, "uri=https%3A%2F%2Fa.example%2F%3Fq%3D1%26r%3D2&key=" in query)

        server.http.stop(0)
        // With the server stopped the request cannot connect, giving a Network error.
        assertEquals(Failure(CheckRisk.Error.Network), check(200, "{}"))
    }
}

/*
 * Asks the Web Risk uris:search endpoint whether a URL is listed as a threat, on the injected
 * dispatcher, and maps the outcome into a Result. A non-2xx status or unparseable JSON gives
 * Error.Server, and any IOException during connecting or reading gives Error.Network. Otherwise
 * the reported threat types become a list of Threat values, which is empty when the response names
 * none.
 */
package io.bloco.qr.data

import io.bloco.qr.common.Failure
import io.bloco.qr.common.Result
import io.bloco.qr.common.Success
import io.bloco.qr.data.models.RiskStatus.Threat

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

class CheckRisk(
    private val backgroundContext: CoroutineDispatcher,
) {
    enum class Error {
        Network,
        Server,
    }

    suspend operator fun invoke(url: String): Result<List<Threat>, Error> =
        withContext(backgroundContext) {
            // Percent-encodes the URL so its own ? or & can't split it into extra query
            // parameters; for example, a=b&c becomes a%3Db%26c.
            val encodedUrl = URLEncoder.encode(url, Charsets.UTF_8.name())
            val apiKey = "YOUR_WEB_RISK_API_KEY"
            val requestUrl =
                "https://webrisk.googleapis.com/v1/uris:search?threatTypes=MALWARE&threatTypes=SOCIAL_ENGINEERING&threatTypes=UNWANTED_SOFTWARE&threatTypes=SOCIAL_ENGINEERING_EXTENDED_COVERAGE&uri=${encodedUrl}&key=${apiKey}"
                    // The service address is a setting, so runs can point it at a local stand-in.
                    .replaceFirst(SERVICE, System.getProperty("webrisk.url", SERVICE))
            try {
                val httpURLConnection = URL(requestUrl).openConnection() as HttpURLConnection
                try {
                    httpURLConnection.requestMethod = "GET"
                    // Both timeouts are in milliseconds, and exceeding either throws
                    // SocketTimeoutException, an IOException, so the call ends as Error.Network.
                    httpURLConnection.readTimeout = 10000
                    httpURLConnection.connectTimeout = 15000
                    httpURLConnection.connect()
                    val responseCode = httpURLConnection.responseCode
                    if (responseCode !in 200..299) {
                        Timber.e("")
                        Failure(Error.Server)
                    } else {
                        val text = URL(requestUrl).openStream().use { stream ->
                            stream.bufferedReader().use { it.readText() }
                        }
                        httpURLConnection.disconnect()
                        Timber.i("")
                        try {
                            // A missing threat object or threatTypes array counts as no threats,
                            // so a body of {} gives Success with an empty list; only malformed
                            // JSON throws.
                            val threatTypes = (JSONObject(text)
                                .optJSONObject("threat") ?: JSONObject())
                                .optJSONArray("threatTypes") ?: JSONArray()
                            val list = mutableListOf<Threat>()
                            for (i in 0 until threatTypes.length()) {
                                // Both social-engineering variants map to one Threat, and types
                                // not listed here are dropped rather than failing the call.
                                val type = when (threatTypes.get(i)) {
                                    "MALWARE" -> Threat.Malware
                                    "UNWANTED_SOFTWARE" -> Threat.UnwantedSoftware
                                    "SOCIAL_ENGINEERING", "SOCIAL_ENGINEERING_EXTENDED_COVERAGE" -> Threat.SocialEngineering
                                    else -> null
                                }
                                type?.let { list.add(it) }
                            }
                            Success(list)
                        } catch (e: JSONException) {
                            Failure(Error.Server)
                        }
                    }
                } finally {
                    // The finally block disconnects on every exit path, including the Failure
                    // returns and thrown exceptions.
                    httpURLConnection.disconnect()
                }
            } catch (e: IOException) {
                Timber.e(e)
                Failure(Error.Network)
            }
        }
}

/** The real Web Risk service, used unless the system property webrisk.url names another. */
private const val SERVICE = "https://webrisk.googleapis.com"

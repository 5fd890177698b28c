// A local stand-in for the Web Risk service, for runs and tests: a small HTTP server on 127.0.0.1
// answering GET /v1/uris:search from the threat list it is given.
package io.bloco.qr.webrisk

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * threats maps a URI, as scanned, to the threat types (e.g. "MALWARE") listed for it.
 */
class WebRiskStandIn(private val threats: Map<String, List<String>>) {
    private var server: HttpServer? = null

    /**
     * http://127.0.0.1:PORT while running; the value for the system property webrisk.url.
     */
    val baseUrl: String
        get() = "http://127.0.0.1:${server!!.address.port}"

    /**
     * Port 0 takes any free port.
     */
    fun start(port: Int = 0) {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/v1/uris:search") { exchange ->
                val params = exchange.requestURI.rawQuery.orEmpty().split('&').map {
                    it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
                }
                val asked = params.filter { it.first == "threatTypes" }.map { it.second }
                val uri = params.firstOrNull { it.first == "uri" }?.second
                val found = uri?.let { threats[it] }.orEmpty().filter { it in asked }
                val body =
                    if (found.isEmpty()) "{}"
                    else found.joinToString(",", "{\"threat\":{\"threatTypes\":[", "]}}") { "\"$it\"" }
                val bytes = body.toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }
}

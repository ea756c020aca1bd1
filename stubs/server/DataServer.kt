/*
 * Stand-in for the data endpoint http://api.example/edufootprint/data.php, which can't be had
 * here: an HTTP server on 127.0.0.1 that answers the app's POSTs from data.json beside this file
 * and serves the school images that the data name. start() points the JVM's http.proxyHost and
 * http.proxyPort at it, so the app keeps its URL.
 */
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

object DataServer {
    private val dir = File("stubs/server")

    fun start(): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/edufootprint/data.php") { answer(it, "application/json", data(form(it)).toString().toByteArray()) }
        server.createContext("/edufootprint/images/") {
            val file = File(dir, "images/" + File(it.requestURI.path).name)
            if (file.isFile) answer(it, "image/png", file.readBytes()) else answer(it, "text/plain", ByteArray(0), 404)
        }
        server.start()
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.address.port.toString())
        return server
    }

    private fun form(exchange: HttpExchange): Map<String, String> =
        exchange.requestBody.readBytes().toString(Charsets.UTF_8).split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    /** The reply to one request, computed from the data file as it stands. */
    private fun data(form: Map<String, String>): JSONObject {
        val schools = JSONObject(File(dir, "data.json").readText()).getJSONArray("schools")
        val all = (0 until schools.length()).map { schools.getJSONObject(it) }
        return when (form["type"]) {
            "get_schools" -> ok(JSONArray(all.map { s -> JSONObject(s.toString()).apply { remove("periods") } }))
            "get_school_data" -> all.find { it.getInt("id").toString() == form["id"] }?.let { ok(it.getJSONArray("periods")) }
                ?: JSONObject().put("is_ok", false).put("msg", "No school with id ${form["id"]}")
            else -> JSONObject().put("is_ok", false).put("msg", "Unknown request type ${form["type"]}")
        }
    }

    private fun ok(items: JSONArray) = JSONObject().put("is_ok", true).put("items", items)

    private fun answer(exchange: HttpExchange, type: String, body: ByteArray, status: Int = 200) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}

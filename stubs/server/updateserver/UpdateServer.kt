/*
 * Stand-in for the update server, which cannot be had here. It answers
 * GET /AppIssue_Project/pages/APP_UpDate.aspx?guid=… with the JSON that the app's
 * UpdateSuccessResponse reads, from a data file of apps keyed by guid (an unknown guid gets
 * IsSuccess 0, an unreadable data file a server error), and serves the files the entries name from
 * the files/ folder beside the data file. It speaks HTTPS on 127.0.0.1:443 with the certificate
 * that make-cert.sh makes for app-updates.example, the host the app names.
 */
package updateserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class UpdateServer(
    private val apps: File = File("stubs/server/apps.json"),
    keyStore: File = File("target/update-server/server.p12"),
    port: Int = 443
) : Closeable {
    private val files = File(apps.parentFile, "files")
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        val keys = KeyStore.getInstance("PKCS12").apply {
            FileInputStream(keyStore).use { load(it, PASSWORD) }
        }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keys, PASSWORD) }.keyManagers
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply {
            init(keyManagers, null, null)
        })
        server.createContext("$ROOT/pages/APP_UpDate.aspx") { answer(it) }
        server.createContext("$ROOT/files/") { serveFile(it) }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val guid = (exchange.requestURI.rawQuery ?: "").split("&")
            .map { it.split("=", limit = 2) }
            .firstOrNull { it[0] == "guid" }
            ?.let { URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") } ?: ""
        val table = try {
            JsonParser.parseString(apps.readText()).asJsonObject
        } catch (e: Exception) {
            return send(exchange, 500, "server error".toByteArray(), "text/plain")
        }
        val response = JsonObject()
        val entry = table.get(guid)?.asJsonObject
        response.addProperty("IsSuccess", if (entry == null) 0 else 1)
        response.addProperty("Message", if (entry == null) "未找到应用" else "")
        response.add("Datas", Gson().toJsonTree(listOfNotNull(entry?.deepCopy()?.apply {
            addProperty("GUID", guid)
        })))
        send(exchange, 200, response.toString().toByteArray(), "application/json; charset=utf-8")
    }

    private fun serveFile(exchange: HttpExchange) {
        val name = exchange.requestURI.path.substringAfterLast('/')
        val file = File(files, name)
        if (name.isEmpty() || !file.isFile) {
            send(exchange, 404, "not found".toByteArray(), "text/plain")
        } else {
            send(exchange, 200, file.readBytes(), "application/vnd.android.package-archive")
        }
    }

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    override fun close() = server.stop(0)

    companion object {
        const val ROOT = "/AppIssue_Project"
        private val PASSWORD = "changeit".toCharArray()
    }
}

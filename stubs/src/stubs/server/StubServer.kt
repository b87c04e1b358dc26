// Stand-in for the outside servers (the DMP tracker, the kscore config and page endpoints, the overlay
// SDK's backend and its live-events and media services): a plain JDK HTTP server on 127.0.0.1.
// It serves the content files under stubs/server/ by request path ("{{BASE}}" in a file becomes this
// server's base URL, so URLs in the content point back here), keeps every request it gets, and
// answers POST/PUT with the file at that path when there is one, else with an empty JSON object.
package stubs.server

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ConcurrentHashMap

class StubServer private constructor(private val contentDir: File, port: Int) {

    class Request(val method: String, val path: String, val query: String?, val headers: Map<String, String>, val body: String)

    /** [cut]: the answer ends a byte short of the length it announces, as a dropped connection does. */
    class Answer(val status: Int, val body: String, val bytes: ByteArray? = null, val cut: Boolean = false)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** Every request received, oldest first. */
    val requests: MutableList<Request> = CopyOnWriteArrayList()

    /** Answers set for a path, taking the place of the file there (a test's error cases). */
    val answers: MutableMap<String, Answer> = ConcurrentHashMap()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val uri = exchange.requestURI
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") }
            requests += Request(exchange.requestMethod, uri.path, uri.rawQuery, headers, body)
            val file = File(contentDir, uri.path.trimStart('/'))
            val type = contentType(uri.path)
            val answer = answers[uri.path] ?: when {
                file.isFile && (type.startsWith("image/") || type.startsWith("audio/")) -> Answer(200, "", file.readBytes())
                file.isFile -> Answer(200, file.readText().replace("{{BASE}}", baseUrl))
                exchange.requestMethod == "GET" -> Answer(404, "")
                else -> Answer(200, "{}")
            }
            val bytes = answer.bytes ?: answer.body.toByteArray()
            exchange.responseHeaders.add("Content-Type", type)
            exchange.sendResponseHeaders(answer.status, if (bytes.isEmpty()) -1 else bytes.size.toLong() + if (answer.cut) 1 else 0)
            if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) } else exchange.close()
        }
        server.start()
    }

    fun requestsTo(path: String): List<Request> = requests.filter { it.path == path }

    fun stop() = server.stop(0)

    private fun contentType(path: String) = when (path.substringAfterLast('.', "")) {
        "png" -> "image/png"
        "wav" -> "audio/wav"
        "xml" -> "application/xml"
        "txt", "m3u8" -> "text/plain"
        else -> "application/json"
    }

    companion object {
        /** Starts a server over [contentDir] on [port] (0: any free port). */
        fun start(contentDir: File = File("stubs/server"), port: Int = 0) = StubServer(contentDir, port)
    }
}

// Stand-in for the app's servers (app config, feeds, articles, images, issues, asset packs, ads, analytics,
// push, entitlements): serves stubs/content/<host>/<path> on 127.0.0.1 and records what the app posts.
package stubs.server

import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList

class LocalServer(port: Int, private val content: File) : NanoHTTPD("127.0.0.1", port) {

    class Request(val method: String, val host: String, val path: String, val body: String)

    /** Every request that carried a body (analytics events, push registrations, sign-in tries). */
    val posts = CopyOnWriteArrayList<Request>()

    // Paths ("host/path" prefixes) answered with 401: sign-in, entitlements, IAP verification.
    private val refused = File(content, "refused.txt").readLines().map { it.trim() }
        .filter { it.isNotEmpty() && !it.startsWith("#") }

    override fun serve(session: IHTTPSession): Response {
        // The Cronet stand-in sends every request here and names the host the app asked for.
        val host = session.headers["x-original-host"]?.substringBefore(':') ?: "localhost"
        val path = host + session.uri
        if (session.method == Method.POST || session.method == Method.PUT) {
            val length = session.headers["content-length"]?.toInt() ?: 0
            val body = String(session.inputStream.readNBytes(length))
            posts.add(Request(session.method.name, host, session.uri, body))
            println("server: ${session.method} $path $body")
        }
        if (refused.any { path.startsWith(it) }) {
            return newFixedLengthResponse(Response.Status.UNAUTHORIZED, "application/json", "{\"error\":\"refused\"}")
        }
        val query = session.queryParameterString
        val file = listOfNotNull(query?.let { File(content, "$path?$it") }, File(content, path), File(content, "$path/index.json"))
            .firstOrNull { it.isFile }
            ?: return if (session.method == Method.GET) {
                newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found")
            } else {
                newFixedLengthResponse(Response.Status.OK, "application/json", "{}")
            }
        return serveFile(session, file)
    }

    private fun serveFile(session: IHTTPSession, file: File): Response {
        val etag = "\"" + MessageDigest.getInstance("SHA-1").digest(file.readBytes())
            .joinToString("") { "%02x".format(it) } + "\""
        if (session.headers["if-none-match"] == etag) {
            return newFixedLengthResponse(Response.Status.NOT_MODIFIED, null, "")
        }
        val mime = getMimeTypeForFile(file.name)
        val length = file.length()
        val range = session.headers["range"]?.removePrefix("bytes=")?.split("-")
        val start = range?.getOrNull(0)?.toLongOrNull() ?: 0L
        val response = if (start in 1 until length) {
            val input = FileInputStream(file).apply { skip(start) }
            newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, input, length - start).apply {
                addHeader("Content-Range", "bytes $start-${length - 1}/$length")
            }
        } else {
            newFixedLengthResponse(Response.Status.OK, mime, FileInputStream(file), length)
        }
        response.addHeader("ETag", etag)
        response.addHeader("Accept-Ranges", "bytes")
        return response
    }

    companion object {
        /** The port the app's requests are sent to: system property stub.server.port, 8642 unless set. */
        val port: Int get() = System.getProperty("stub.server.port", "8642").toInt()

        fun start(content: File = File(System.getProperty("stub.server.content", "stubs/content"))): LocalServer =
            LocalServer(port, content).apply { start(SOCKET_READ_TIMEOUT, false) }
    }
}

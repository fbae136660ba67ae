// Stand-in for the app's servers (app config, feeds, articles, images, issues, asset packs, ads, analytics,
// push): serves stubs/content/<host>/<path> on 127.0.0.1 and records what the app posts. Beside the files it
// answers, computed from the request: the news search, a sign-in stand-in (the app config's login URL, the
// preview build's login service, the token refresh) that accepts any non-empty name and password, the dist
// authorization and entitlements worker (they grant nothing paid) and each signed-in user's bookmarks.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.io.FileInputStream
import java.net.URL
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * serve builds a "host/path" key from the X-Original-Host header and the URI, and records every
 * POST or PUT body in posts before answering. A key starting with a refused.txt prefix gets 401. A
 * key that the app configs map to a service goes to answer, which builds JSON for the user that
 * userOf reads from Basic credentials or from an HMAC-signed token of this run; a failed check
 * gives 401. Any other key is looked up as a file under the content folder: first with the query,
 * then plain, then as index.json. When no file is found, a GET ending in /search is answered from
 * the host's article feeds. Tokens from token carry the user and an expiry, and bookmarks live per
 * user in memory, changed under a lock on each list. Files go out with a SHA-1 ETag; a Range start
 * inside the file gives a partial answer, and any other start gives the whole file.
 */
class LocalServer(port: Int, private val content: File) : NanoHTTPD("127.0.0.1", port) {

    class Request(val method: String, val host: String, val path: String, val body: String)

    /** Every request that carried a body (analytics events, push registrations, bookmark changes). */
    val posts = CopyOnWriteArrayList<Request>()

    // Paths ("host/path" prefixes) answered with 401: IAP verification (the billing stand-in has no purchases).
    private val refused = File(content, "refused.txt").readLines().map { it.trim() }
        .filter { it.isNotEmpty() && !it.startsWith("#") }

    // "host/path" of the services the app configs (content/<host>/appconfig/*.json) name, and the app's own.
    private val appConfigs = content.listFiles().orEmpty().flatMap { File(it, "appconfig").listFiles().orEmpty().toList() }
        .filter { it.name.endsWith(".json") }
    private val services = HashMap<String, String>().apply {
        for (config in appConfigs.map { JsonParser.parseString(it.readText()).asJsonObject }) {
            config.url("login_view", "login_url")?.let { put(it, LOGIN) }
            config.url("dist_authorization_url")?.let { put(it, DIST) }
            config.url("entitlements_worker_url")?.let { put(it, WORKER) }
            config.url("bookmarks", "url")?.let { put(it, BOOKMARKS) }
        }
        put("login.service.example/", PREVIEW_LOGIN)
        put("appdata.vendor.example/auth/v1/refreshtoken", REFRESH)
    }

    /** Each signed-in user's bookmarks, starting from the content folder's list. */
    private val bookmarks = ConcurrentHashMap<String, JsonArray>()

    // Signs the tokens this server hands out, so that it knows them again; new on each start.
    private val tokenKey = ByteArray(32).also { SecureRandom().nextBytes(it) }

    override fun serve(session: IHTTPSession): Response {
        // The Cronet stand-in sends every request here and names the host the app asked for.
        val host = session.headers["x-original-host"]?.substringBefore(':') ?: "localhost"
        val path = host + session.uri
        var body = ""
        if (session.method == Method.POST || session.method == Method.PUT) {
            val length = session.headers["content-length"]?.toInt() ?: 0
            body = String(session.inputStream.readNBytes(length))
            posts.add(Request(session.method.name, host, session.uri, body))
            println("server: ${session.method} $path $body")
        } else if (host != "localhost") {
            // What the ad server (and each other outside host) was asked for.
            println("server: ${session.method} $path")
        }
        if (refused.any { path.startsWith(it) }) {
            return json(Response.Status.UNAUTHORIZED, "{\"error\":\"refused\"}")
        }
        val service = services[path]
        if (service != null) {
            val authorization = session.headers["authorization"]
            // "" is anonymous: no Authorization header, or a token of this server that names nobody.
            val user = if (authorization == null) "" else runCatching { userOf(authorization) }.getOrNull()
            val jwt = session.parameters["jwt"]?.firstOrNull()
            if (user != null && (jwt == null || runCatching { userOf("Bearer $jwt") }.getOrNull() != null)) {
                answer(service, host, path, user.ifEmpty { null }, authorization, body)?.let { return json(Response.Status.OK, it.toString()) }
            }
            return json(Response.Status.UNAUTHORIZED, "{\"authenticated\":false}")
        }
        val query = session.queryParameterString
        val file = listOfNotNull(query?.let { File(content, "$path?$it") }, File(content, path), File(content, "$path/index.json"))
            .firstOrNull { it.isFile }
        if (file == null && session.method == Method.GET && session.uri.endsWith("/search")) {
            return json(Response.Status.OK, search(host, session.parameters["q"]?.firstOrNull().orEmpty()).toString())
        }
        file ?: return if (session.method == Method.GET) {
            newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found")
        } else {
            json(Response.Status.OK, "{}")
        }
        return serveFile(session, file)
    }

    /** The service's answer to a request of this user (null: anonymous), or null where it needs a user. */
    private fun answer(service: String, host: String, path: String, user: String?, authorization: String?, body: String): JsonElement? {
        // Authorizations last an hour, sign-in tokens a day.
        val expires = Instant.now().plusSeconds(3600)
        val signIn = { name: String -> token(name, expires.plusSeconds(23 * 3600)) }
        return when (service) {
            LOGIN, PREVIEW_LOGIN -> user?.let {
                JsonObject().apply {
                    addProperty("authenticated", true)
                    addProperty("username", it)
                    addProperty("maggio_bearer_token", signIn(it))
                    if (service == PREVIEW_LOGIN) add("accounts", accounts())
                }
            }
            REFRESH -> user?.let { JsonObject().apply { addProperty("refreshed_token", signIn(it)) } }
            // No subscription and no single issue: no guids, no products.
            DIST -> JsonObject().apply {
                add("authorization", JsonObject().apply {
                    addProperty("blob", token(user, expires))
                    addProperty("expires", DATE.format(expires))
                    add("entitlements", JsonObject().apply { add("guids", JsonArray()); add("products", JsonArray()) })
                })
                // Credentials are traded for a token, as the app's parser expects.
                if (user != null && authorization!!.startsWith("Basic ")) addProperty("maggio_bearer_token", signIn(user))
            }
            WORKER -> JsonObject().apply {
                add("entitlements", JsonArray())
                addProperty("jwt", token(user, expires))
                addProperty("expires", DATE.format(expires))
            }
            BOOKMARKS -> user?.let { bookmarks(host, path, it, body) }
            else -> null
        }
    }

    /** The user's list, changed first by a POST of {"add": {issue_uuid, page_number, description}} or {"remove": {issue_uuid, page_number}}. */
    private fun bookmarks(host: String, path: String, user: String, body: String): JsonArray {
        val list = bookmarks.getOrPut(user) { JsonParser.parseString(File(content, path).readText()).asJsonArray }
        val change = body.takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it).asJsonObject }
        synchronized(list) {
            change?.getAsJsonObject("remove")?.let { remove -> list.removeAll { same(it.asJsonObject, remove) } }
            change?.getAsJsonObject("add")?.let { add ->
                if (list.none { same(it.asJsonObject, add) }) {
                    list.add(add.deepCopy().apply { issueCover(host, add["issue_uuid"].asString)?.let { addProperty("thumbnail_url", it) } })
                }
            }
            return list.deepCopy()
        }
    }

    private fun same(a: JsonObject, b: JsonObject) =
        a["issue_uuid"].asString == b["issue_uuid"].asString && a["page_number"].asInt == b["page_number"].asInt

    /** The cover of the issue with this guid in the host's issues lists. */
    private fun issueCover(host: String, guid: String): String? = jsonFiles(host).mapNotNull { it.getAsJsonArray("issues") }
        .flatMap { it.map { issue -> issue.asJsonObject } }
        .firstOrNull { it["guid"]?.asString == guid }?.get("cover_image_url")?.asString

    /** The articles of the host's news feeds whose title or summary holds the query, ignoring case. */
    private fun search(host: String, query: String): JsonObject {
        val found = jsonFiles(host).mapNotNull { it.getAsJsonArray("articles") }
            .flatMap { it.map { article -> article.asJsonObject } }
            .filter { article -> listOf("title", "summary").any { article[it]?.asString?.contains(query, ignoreCase = true) == true } }
            .distinctBy { it["id"]?.asString }
        return JsonObject().apply { add("articles", JsonArray().apply { found.forEach(::add) }) }
    }

    private fun jsonFiles(host: String): List<JsonObject> = File(content, host).walk().filter { it.isFile && it.name.endsWith(".json") }
        .mapNotNull { runCatching { JsonParser.parseString(it.readText()).asJsonObject }.getOrNull() }.toList()

    /** The preview build's accounts: one for each app config that the content folder holds. */
    private fun accounts() = JsonArray().apply {
        appConfigs.map { it.name.removeSuffix(".json") }.forEach { id ->
            add(JsonObject().apply { addProperty("name", id); addProperty("server_name", id); addProperty("richie_app_id_retina", id) })
        }
    }

    /** The user that basic credentials (both parts non-empty) or an unexpired token of this server names; else null. */
    private fun userOf(authorization: String): String? {
        val (scheme, value) = authorization.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        if (scheme == "Basic") {
            val (name, password) = String(Base64.getDecoder().decode(value.trim())).split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            return name.takeIf { it.isNotEmpty() && password.isNotEmpty() }
        }
        val parts = value.split(".")
        if (parts.size != 3 || sign("${parts[0]}.${parts[1]}") != parts[2]) return null
        val claims = JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1]))).asJsonObject
        return claims["sub"]?.asString?.takeIf { claims["exp"].asLong > Instant.now().epochSecond }
    }

    /** A signed JWT naming the user (none for anonymous) that grants no product. */
    private fun token(user: String?, expires: Instant): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val claims = mapOf("sub" to user.orEmpty(), "ent" to emptyList<String>(), "exp" to expires.epochSecond)
        val unsigned = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".toByteArray()) + "." +
            encoder.encodeToString(Gson().toJson(claims).toByteArray())
        return "$unsigned.${sign(unsigned)}"
    }

    private fun sign(text: String): String = Base64.getUrlEncoder().withoutPadding().encodeToString(
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(tokenKey, "HmacSHA256")) }.doFinal(text.toByteArray()))

    private fun JsonObject.url(vararg keys: String): String? {
        var node: JsonObject = this
        keys.dropLast(1).forEach { node = node.getAsJsonObject(it) ?: return null }
        return node[keys.last()]?.asString?.let { URL(it) }?.let { it.host + it.path.ifEmpty { "/" } }
    }

    private fun json(status: Response.Status, text: String) = newFixedLengthResponse(status, "application/json", text)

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
        private const val LOGIN = "login"
        private const val PREVIEW_LOGIN = "preview login"
        private const val REFRESH = "token refresh"
        private const val DIST = "dist authorization"
        private const val WORKER = "entitlements worker"
        private const val BOOKMARKS = "bookmarks"
        private val DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

        /** The port the app's requests are sent to: system property stub.server.port, 8642 unless set. */
        val port: Int get() = System.getProperty("stub.server.port", "8642").toInt()

        fun start(content: File = File(System.getProperty("stub.server.content", "stubs/content"))): LocalServer =
            LocalServer(port, content).apply { start(SOCKET_READ_TIMEOUT, false) }
    }
}

// Stand-in for the app's server (tests and tries only); NOT part of the app.
// A small REST server on the JDK's HttpServer answering the app's API under /wp-json/gestor-audio/v1/,
// serving the media it made at /media/<file>, with an admin path of its own under /stub/admin/.
package com.lorvinex.gestoraudio.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

val GSON: Gson = GsonBuilder().disableHtmlEscaping().create()

class Reply(val status: Int, val body: Any?)

/** Envelope answer {success, message, up_to_date, data}. */
fun ok(data: Any?, message: String? = null, upToDate: Boolean = false, status: Int = 200) =
    Reply(status, EnvelopeWire(true, message, upToDate, data))

/** One request as the handlers see it. */
class Call(private val ex: HttpExchange, val state: StubState, val params: List<String>, val body: String) {
    val query: Map<String, List<String>> = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
        .map { it.split('=', limit = 2) }
        .groupBy({ URLDecoder.decode(it[0], Charsets.UTF_8) }, { URLDecoder.decode(it.getOrElse(1) { "" }, Charsets.UTF_8) })

    fun q(name: String): String? = query[name]?.firstOrNull()
    fun header(name: String): String? = ex.requestHeaders.getFirst(name)

    /** Scheme and host the client used, so media URLs point where the client can reach. */
    val origin: String get() = "http://" + (header("Host") ?: "127.0.0.1:${ex.localAddress.port}")

    fun <T> read(type: Class<T>): T = try {
        GSON.fromJson(body.ifBlank { "{}" }, type) ?: throw IllegalStateException()
    } catch (e: RuntimeException) {
        throw StubError(400, "invalid_request", "Corpo JSON inválido.")
    }

    inline fun <reified T> read(): T = read(T::class.java)
    fun raw(): JsonObject = read(JsonObject::class.java)

    /** The device behind Authorization: Bearer <token> (and X-Device-UUID when sent); 401 otherwise. */
    fun device(): Player = state.deviceFor(header("Authorization"), header("X-Device-UUID"))

    /** The account behind X-Account-Token; 401 otherwise. */
    fun account(): Account = state.accountFor(header("X-Account-Token"))
}

private class Route(val method: String, val template: String, val handler: Call.() -> Reply) {
    val regex = Regex(template.replace(Regex("\\{[^}]+}"), "([^/]+)"))
}

class StubServer(port: Int = 0, seed: Seed = StubState.loadSeed()) {
    val state = StubState(seed)
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val executor: ExecutorService = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
    private val routes = mutableListOf<Route>()
    private val adminRoutes = mutableListOf<Route>()

    val port: Int get() = server.address.port
    /** What a user types as the server address. */
    val siteUrl: String get() = "http://127.0.0.1:$port/"
    /** What SettingsStore.normalizeBaseUrl makes of [siteUrl]: the app's base_url. */
    val baseUrl: String get() = "http://127.0.0.1:$port$API"

    init {
        accountRoutes()
        syncRoutes()
        programmingRoutes()
        insertionRoutes()
        storeRoutes()
        deviceRoutes()
        adminRoutes()
        server.createContext("/") { ex -> handle(ex) }
        server.executor = executor
    }

    fun start(): StubServer = apply { server.start() }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    internal fun get(template: String, handler: Call.() -> Reply) { routes += Route("GET", template, handler) }
    internal fun post(template: String, handler: Call.() -> Reply) { routes += Route("POST", template, handler) }
    internal fun admin(method: String, name: String, handler: Call.() -> Reply) { adminRoutes += Route(method, name, handler) }

    /** Runs [block] on the state under the same lock as the requests. */
    fun <T> locked(block: StubState.() -> T): T = synchronized(state) { state.block() }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            when {
                path.startsWith(API) -> send(ex, dispatch(ex, routes, path.removePrefix(API).trimEnd('/')))
                path.startsWith(ADMIN) -> send(ex, dispatch(ex, adminRoutes, path.removePrefix(ADMIN).trimEnd('/')))
                path.startsWith("/media/") && ex.requestMethod == "GET" -> serveMedia(ex, path.removePrefix("/media/"))
                else -> send(ex, Reply(404, ErrorWire(code = "not_found", message = "Nada em $path.")))
            }
        } catch (e: Exception) {
            runCatching { send(ex, Reply(500, ErrorWire(code = "internal_error", message = e.toString()))) }
        } finally {
            ex.close()
        }
    }

    private fun dispatch(ex: HttpExchange, table: List<Route>, path: String): Reply {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val route = table.firstOrNull { it.method == ex.requestMethod && it.regex.matches(path) }
            ?: return Reply(404, ErrorWire(code = "rest_no_route", message = "Nenhuma rota para ${ex.requestMethod} $path."))
        val call = Call(ex, state, route.regex.matchEntire(path)!!.groupValues.drop(1), body)
        return synchronized(state) {
            try {
                val fault = if (table === routes) state.takeFault(ex.requestMethod, route.template, path) else null
                if (fault != null) Reply(fault.status, ErrorWire(code = fault.code,
                    message = fault.message ?: "Falha simulada pelo stand-in (HTTP ${fault.status})."))
                else route.handler(call)
            } catch (e: StubError) {
                Reply(e.status, e.body ?: ErrorWire(code = e.code, message = e.message.orEmpty(), data = e.data))
            }
        }
    }

    private fun serveMedia(ex: HttpExchange, file: String) {
        val bytes = locked { media.values.firstOrNull { it.file == file }?.served() }
            ?: return send(ex, Reply(404, ErrorWire(code = "not_found", message = "Arquivo inexistente.")))
        ex.responseHeaders.set("Content-Type", "audio/wav")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun send(ex: HttpExchange, reply: Reply) {
        val bytes = GSON.toJson(reply.body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    // ------------------------------------------------------------ admin hooks for in-process tests
    // (the same as POST /stub/admin/..., see StubAdmin.kt)

    /** Queues a heartbeat command (set_volume, sync_now, restart_player) for one player, or all when [playerCode] is null. */
    fun queueCommand(cmd: String, value: Int? = null, playerCode: String? = null) = locked { adminCommand(playerCode, cmd, value) }
    /** Adds a notification feed item for every client ([clientId] null) or one; returns its id. */
    fun addNotification(kind: String, title: String, text: String, opens: String? = null, clientId: Long? = null): Long =
        locked { adminNotification(clientId, kind, title, text, opens) }
    /** Sets (or with [lock] null clears) the programming lock of one player, or all when [playerCode] is null. */
    fun setLock(lock: LockWire?, playerCode: String? = null) = locked { adminLock(playerCode, lock) }
    fun setPrice(productId: Long, priceCents: Long) = locked { adminPrice(productId, priceCents) }
    /** Serves other bytes for the media (same reported SHA-256) until called again with false. */
    fun corruptMedia(mediaId: Long, corrupted: Boolean = true) = locked { adminCorrupt(mediaId, corrupted) }
    /** The next [times] calls of [path] (a route such as "store/requests/{id}/checkout", or a real path) answer [status]. */
    fun failNext(path: String, status: Int, code: String? = null, message: String? = null, times: Int = 1, method: String? = null) =
        locked { faults += Fault(path, method, status, code, message, times) }
    fun setPlayerStatus(playerCode: String, status: String) = locked { adminPlayerStatus(playerCode, status) }
    fun setInvoice(status: String, amountCents: Long? = null, dueDate: String? = null, clientId: Long = 1) =
        locked { adminInvoice(clientId, status, amountCents, dueDate) }
    fun heartbeats(): List<JsonObject> = locked { heartbeats.map { it.deepCopy() } }
    fun logs(): List<JsonObject> = locked { logs.map { it.deepCopy() } }
    fun syncCompletes(): List<JsonObject> = locked { syncCompletes.map { it.deepCopy() } }
    fun tickets(): List<JsonObject> = locked { tickets.values.map { it.deepCopy() } }
    fun media(id: Long): Media = locked { media.getValue(id) }
    fun player(code: String): Player = locked { playerByCode(code) }

    companion object {
        const val API = "/wp-json/gestor-audio/v1/"
        const val ADMIN = "/stub/admin/"
    }
}

/** Runs the stand-in on its own: `main <port> [seed.json]`; it answers until the process is stopped. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8080
    val server = StubServer(port, StubState.loadSeed(args.getOrNull(1))).start()
    println("Stand-in server (not part of the app) on ${server.siteUrl}")
    println("  app server URL: ${server.siteUrl}  (base_url ${server.baseUrl})")
    println("  admin: ${server.siteUrl}stub/admin/kept")
    val stopped = CountDownLatch(1)
    Runtime.getRuntime().addShutdownHook(Thread { server.stop(); stopped.countDown() })
    stopped.await()
}

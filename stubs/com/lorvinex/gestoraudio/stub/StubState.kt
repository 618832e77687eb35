// Stand-in for the app's server (tests and tries only); NOT part of the app.
// Its state: seeded from stubs/gestor-audio-stub.json at start, kept in memory, gone at stop.
package com.lorvinex.gestoraudio.stub

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

// ---------------------------------------------------------------- seed file (snake_case keys)

class Seed(
    val site: SeedSite = SeedSite(),
    val clients: List<SeedClient> = emptyList(),
    val accounts: List<SeedAccount> = emptyList(),
    val players: List<SeedPlayer> = emptyList(),
    val tracks: List<SeedMedia> = emptyList(),
    val insertions: List<SeedMedia> = emptyList(),
    val playlists: List<SeedPlaylist> = emptyList(),
    val rotation: SeedRotation = SeedRotation(),
    val categories: List<CategoryWire> = emptyList(),
    val products: List<SeedProduct> = emptyList(),
    val notifications: List<SeedNotification> = emptyList(),
)

class SeedSite(
    val timezone: String = "America/Sao_Paulo",
    val heartbeatInterval: Int = 300,
    val pauseMode: String = "day",
    var openingHours: OperatingHoursWire = OperatingHoursWire(),
    val audioSettings: JsonObject? = null,
    val defaultPlaylistId: Long = 0,
    val insertionInterval: Int = 3,
    val minEnabledTracks: Int = 1,
    val trialDays: Long = 7,
)

class SeedClient(val id: Long = 0, val code: String = "", val name: String = "", val trialAvailable: Boolean = true,
                 val invoice: SeedInvoice = SeedInvoice())

class SeedInvoice(val status: String = "none", val amountCents: Long = 0, val dueDate: String = "")

class SeedAccount(val id: Long = 0, val clientId: Long = 0, val name: String = "", val email: String = "",
                  val cpf: String = "", val password: String = "")

class SeedPlayer(val id: Long = 0, val clientId: Long = 0, val code: String = "", val name: String = "",
                 val tempCode: String? = null, val activated: Boolean = false, val toActivate: Boolean = false)

class SeedMedia(val id: Long = 0, val name: String = "", val artist: String? = null, val type: String = "music",
                val seconds: Double = 2.0, val source: String = "campaign", val defaultLevel: String = "normal",
                val enabled: Boolean = true, val downloadAvailable: Boolean = true)

class SeedPlaylist(val id: Long = 0, val name: String = "", val description: String = "", val genres: List<String> = emptyList(),
                   val mode: String = "shuffle", val preferred: Boolean = false, val parentId: Long? = null,
                   val tracks: List<Long> = emptyList())

class SeedRotation(val enabled: Boolean = false, val interval: String = "day", val intervals: List<IntervalOptionWire> = emptyList(),
                   val favoriteStyles: List<String> = emptyList(), val energyTimeline: List<EnergyDayWire> = emptyList())

class SeedProduct(val id: Long = 0, val sku: String = "", val category: String = "other", val shopCategory: String = "",
                  val featured: String = "", val name: String = "", val description: String = "", val priceCents: Long = 0,
                  val billingLabel: String = "", val recurring: Boolean = false, val maxSeconds: Int = 0,
                  val minQuantity: Int = 1, val maxQuantity: Int = 1, val fields: List<FieldWire> = emptyList())

class SeedNotification(val clientId: Long? = null, val kind: String = "", val title: String = "", val text: String = "",
                       val opens: String? = null)

// ---------------------------------------------------------------- live objects

class StubError(val status: Int, val code: String?, message: String, val data: Any? = null, val body: Any? = null) :
    RuntimeException(message)

class Media(val id: Long, val name: String, val artist: String?, val type: String, val seconds: Double, val bytes: ByteArray) {
    val sha256: String = sha256Hex(bytes)
    val file get() = "$id.wav"
    var corrupted = false

    /** What GET /media/<file> sends: the tone, or (corrupted) the same length with other bytes. */
    fun served(): ByteArray = if (!corrupted) bytes else
        bytes.copyOf().also { b -> for (i in 44 until b.size step 97) b[i] = (b[i].toInt() xor 0x5A).toByte() }
}

class Client(val id: Long, val code: String, val name: String, var trialAvailable: Boolean, var invoice: SeedInvoice)

class Account(val id: Long, val clientId: Long, val name: String, val email: String, val cpf: String, val password: String) {
    val claimedPlayers = mutableSetOf<Long>()
}

class Selection(val status: String, val playlistId: Long, val version: Int, val updatedAt: String)

class Choice(val enabled: Boolean, val level: String)

class Player(
    val id: Long, val clientId: Long, val code: String, val name: String, var tempCode: String?,
    var activated: Boolean, var toActivate: Boolean, var trialEndsAt: Instant? = null,
) {
    val uuid: String = UUID.nameUUIDFromBytes(code.toByteArray()).toString()
    val isTrial get() = trialEndsAt != null
    var deviceUuid: String? = null
    var status = "active"
    var lock: LockWire? = null
    lateinit var selection: Selection
    var scheduleVersion = 1
    var interval = 3
    val disabledTracks = mutableSetOf<Long>()
    val choices = mutableMapOf<Long, Choice>()
    var rotationEnabled = false
    var rotationInterval = "day"
    var rotationPlaylists = listOf<Long>()
    val commands = ArrayDeque<CommandWire>()
    val appliedSelections = mutableSetOf<String>()
    val selectionTimes = ArrayDeque<Long>()

    fun scheduleId(): Long = id * 1000 + selection.playlistId
}

class Product(val seed: SeedProduct) {
    var priceCents = seed.priceCents
    fun priceToken(): String = "pt-${seed.id}-" + sha256Hex("${seed.id}|$priceCents".toByteArray()).take(12)
}

class StoreRequest(val id: String, val clientId: Long, val key: String, val product: ProductWire, val quantity: Int,
                   val details: Map<String, String>, val createdAt: String) {
    val totalCents get() = product.priceCents * quantity
    var status = "received"
    var paymentState = if (product.priceCents * quantity > 0) "none" else "not_required"
    var dismissed = false
    var checkout: CheckoutInfoWire? = null
    var checkoutEnds: Instant? = null
}

class Notification(val id: Long, val clientId: Long?, val kind: String, val title: String, val text: String, val opens: String?)

/** A failure the admin path asked for: the next [times] calls of [path] (a route or a real path) answer [status]. */
class Fault(val path: String, val method: String?, val status: Int, val code: String?, val message: String?, var times: Int)

// ---------------------------------------------------------------- the state

class StubState(val seed: Seed) {
    val site = seed.site
    val zone: ZoneId = ZoneId.of(site.timezone)
    val clients = LinkedHashMap<Long, Client>()
    val accounts = mutableListOf<Account>()
    val players = LinkedHashMap<Long, Player>()
    val media = LinkedHashMap<Long, Media>()
    val products = seed.products.map { Product(it) }
    val requests = mutableListOf<StoreRequest>()
    val notifications = mutableListOf<Notification>()
    val deviceTokens = HashMap<String, Long>()
    val accountTokens = HashMap<String, Long>()
    val faults = mutableListOf<Fault>()

    // What the devices sent, kept for tests and tries (raw JSON plus who and when).
    val heartbeats = mutableListOf<JsonObject>()
    val logs = mutableListOf<JsonObject>()
    val syncCompletes = mutableListOf<JsonObject>()
    val tickets = LinkedHashMap<String, JsonObject>()
    val passwordResets = mutableListOf<String>()

    private var lastId = 10_000L
    fun nextId() = ++lastId

    init {
        seed.clients.forEach { clients[it.id] = Client(it.id, norm(it.code), it.name, it.trialAvailable, it.invoice) }
        seed.accounts.forEach { accounts += Account(it.id, it.clientId, it.name, it.email, it.cpf, it.password) }
        seed.players.forEach { addPlayer(Player(it.id, it.clientId, norm(it.code), it.name, it.tempCode, it.activated, it.toActivate)) }
        (seed.tracks + seed.insertions).forEach { m ->
            var hz = Tones.hz(m.id)
            var made = Media(m.id, m.name, m.artist, m.type, m.seconds, Tones.wav(m.seconds, hz))
            // Every file has its own bytes, so its own SHA-256.
            while (media.values.any { it.sha256 == made.sha256 }) {
                hz += 1.0; made = Media(m.id, m.name, m.artist, m.type, m.seconds, Tones.wav(m.seconds, hz))
            }
            media[m.id] = made
        }
        seed.notifications.forEach { notifications += Notification(nextId(), it.clientId, it.kind, it.title, it.text, it.opens) }
    }

    fun addPlayer(p: Player): Player {
        p.selection = Selection("default", site.defaultPlaylistId, 1, stamp())
        p.interval = site.insertionInterval
        p.rotationEnabled = seed.rotation.enabled
        p.rotationInterval = seed.rotation.interval
        players[p.id] = p
        return p
    }

    // ------------------------------------------------------------ time, money, codes

    fun now(): ZonedDateTime = ZonedDateTime.now(zone)
    fun stamp(): String = now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
    fun iso(i: Instant): String = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(i.atZone(zone).withNano(0))
    fun money(cents: Long) = "R$ %d,%02d".format(cents / 100, cents % 100)
    fun norm(code: String?) = code.orEmpty().filter { it.isLetterOrDigit() }.uppercase()
    fun newToken(prefix: String) = prefix + ByteArray(16).also { RANDOM.nextBytes(it) }.joinToString("") { "%02x".format(it) }
    fun newPlayerCode(): String {
        while (true) {
            val c = "GA" + (1..8).map { CODE_ALPHABET[RANDOM.nextInt(CODE_ALPHABET.length)] }.joinToString("")
            if (players.values.none { norm(it.code) == c }) return c
        }
    }

    // ------------------------------------------------------------ auth

    fun deviceFor(authorization: String?, deviceUuid: String?): Player {
        val token = authorization?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
        if (token.isNullOrEmpty()) throw StubError(401, "unauthorized", "Aparelho não autenticado.")
        val p = deviceTokens[token]?.let { players[it] }
            ?: throw StubError(401, "invalid_token", "Sessão do aparelho inválida ou encerrada.")
        if (!deviceUuid.isNullOrBlank() && deviceUuid != p.deviceUuid) {
            throw StubError(401, "identity_mismatch", "Este aparelho não corresponde ao player.", PlayerStatusWire("identity_mismatch"))
        }
        playerGate(p)
        return p
    }

    fun accountFor(token: String?): Account {
        if (token.isNullOrBlank()) throw StubError(401, "unauthorized", "Entre na sua conta.")
        return accountTokens[token]?.let { id -> accounts.first { it.id == id } }
            ?: throw StubError(401, "invalid_token", "Sessão da conta expirada. Entre novamente.")
    }

    fun statusOf(p: Player): String =
        if (p.status == "active" && p.trialEndsAt != null && Instant.now() >= p.trialEndsAt) "trial_expired" else p.status

    fun playerGate(p: Player) {
        val s = statusOf(p)
        if (s != "active") throw StubError(403, "player_inactive", "Este player não está ativo ($s).", PlayerStatusWire(s))
    }

    // ------------------------------------------------------------ activation

    /** The player a code names: player code, one-time temporary code, or client code (a free player of that client). */
    fun resolveCode(code: String?, deviceUuid: String): Player {
        val n = norm(code)
        if (n.isEmpty()) throw StubError(400, "invalid_request", "Informe o código de ativação.")
        players.values.firstOrNull { norm(it.code) == n || it.tempCode == n }?.let { return it }
        val client = clients.values.firstOrNull { norm(it.code) == n }
            ?: throw StubError(404, "invalid_code", "Código inválido ou expirado.")
        val own = players.values.filter { it.clientId == client.id && !it.isTrial }
        val free = own.filter { it.deviceUuid == null && it.status == "active" }
        return own.firstOrNull { it.deviceUuid == deviceUuid } ?: free.firstOrNull { it.toActivate } ?: free.firstOrNull()
            ?: throw StubError(409, "no_free_player", "Todos os players deste cliente já estão em uso.")
    }

    /** Binds [p] to the device and hands out a new token; the device's and the player's old tokens stop working. */
    fun bind(p: Player, code: String?, deviceUuid: String?, message: String): ActivateWire {
        if (deviceUuid.isNullOrBlank()) throw StubError(400, "invalid_request", "device_uuid ausente.")
        playerGate(p)
        players.values.filter { it.deviceUuid == deviceUuid && it !== p }.forEach { unbind(it) }
        unbind(p)
        if (p.tempCode != null && p.tempCode == norm(code)) p.tempCode = null
        p.deviceUuid = deviceUuid
        p.activated = true
        p.toActivate = false
        val token = newToken("dev_")
        deviceTokens[token] = p.id
        val c = clients.getValue(p.clientId)
        return ActivateWire(p.id, p.uuid, token, c.code, p.code, p.name, c.name, trialWire(p), message)
    }

    private fun unbind(p: Player) {
        p.deviceUuid = null
        deviceTokens.values.removeIf { it == p.id }
    }

    fun trialWire(p: Player): TrialWire? = p.trialEndsAt?.let {
        val left = ChronoUnit.SECONDS.between(Instant.now(), it).coerceAtLeast(0)
        TrialWire(left > 0, iso(it), left)
    }

    // ------------------------------------------------------------ account

    fun accountPlayers(a: Account) = players.values.filter { it.clientId == a.clientId || it.id in a.claimedPlayers }

    fun accountWire(a: Account, token: String?, message: String?): AccountWire {
        val c = clients.getValue(a.clientId)
        return AccountWire(token, message, AccountInfoWire(a.name, a.email), ClientInfoWire(c.name),
            accountPlayers(a).map { p ->
                val pc = clients.getValue(p.clientId)
                AccountPlayerWire(p.id, p.clientId, pc.name, p.lock != null, expiry(p, pc), p.name, p.code, statusOf(p),
                    p.activated, p.toActivate && p.deviceUuid == null, p.isTrial)
            }, c.trialAvailable)
    }

    private fun expiry(p: Player, c: Client): ExpiryWire {
        val (scope, date) = when {
            p.trialEndsAt != null -> "trial" to p.trialEndsAt!!.atZone(zone).toLocalDate().toString()
            c.invoice.dueDate.isNotBlank() -> "client" to c.invoice.dueDate
            else -> return ExpiryWire("none", "", "", "none")
        }
        val days = ChronoUnit.DAYS.between(now().toLocalDate(), LocalDate.parse(date))
        val state = when { days < 0 -> "overdue"; days == 0L -> "today"; days <= 5 -> "soon"; else -> "ok" }
        return ExpiryWire(scope, date, if (days < 0) "Venceu em" else "Vence em", state)
    }

    // ------------------------------------------------------------ programming

    fun playlist(id: Long?) = seed.playlists.firstOrNull { it.id == id }
    fun playable(pl: SeedPlaylist) = pl.tracks.isNotEmpty()
    fun current(p: Player) = playlist(p.selection.playlistId) ?: seed.playlists.first()

    fun playlistWire(pl: SeedPlaylist) = PlaylistWire(pl.id, pl.name, pl.description, pl.genres, pl.tracks.size,
        playable(pl), pl.preferred, pl.parentId, pl.mode)

    fun selectionWire(p: Player) = p.selection.let { SelectionWire(it.status, it.playlistId, p.scheduleId(), it.version, it.updatedAt) }

    fun choice(p: Player, ins: SeedMedia) = p.choices[ins.id] ?: Choice(ins.enabled, ins.defaultLevel)

    fun lockGate(p: Player) {
        p.lock?.let { throw StubError(403, "programming_locked", it.message ?: "Programação bloqueada.", LockedWire(it)) }
    }

    /** The player's schedule: its playlist's enabled tracks, one enabled insertion after every `interval` of them. */
    fun scheduleItems(p: Player, origin: String): List<ScheduleItemWire> {
        val music = current(p).tracks.filter { it !in p.disabledTracks }.mapNotNull { media[it] }
        val ins = seed.insertions.filter { choice(p, it).enabled }.mapNotNull { media[it.id] }
        val order = mutableListOf<Media>()
        music.forEachIndexed { i, m ->
            order += m
            if (ins.isNotEmpty() && (i + 1) % p.interval == 0) order += ins[((i + 1) / p.interval - 1) % ins.size]
        }
        var start = 0.0
        return order.mapIndexed { pos, m -> mediaItem(m, pos, start, origin).also { start += m.seconds } }
    }

    fun mediaItem(m: Media, pos: Int, start: Double, origin: String) =
        ScheduleItemWire(m.id, pos, start, m.seconds, m.type, m.sha256, "$origin/media/${m.file}", m.name, "wav", m.artist)

    fun insertionWire(ins: SeedMedia, origin: String) = media.getValue(ins.id).let { m ->
        InsertionWire(m.id, m.name, m.type, m.seconds, "wav", m.sha256, "$origin/media/${m.file}", m.bytes.size.toLong(),
            ins.downloadAvailable, ins.source)
    }

    // ------------------------------------------------------------ billing

    fun invoiceWire(c: Client) = c.invoice.let {
        InvoiceWire(it.status != "none", it.status, money(it.amountCents), it.dueDate, it.status == "pending" || it.status == "overdue")
    }

    fun banner(c: Client): BannerWire? {
        if (c.invoice.status != "overdue") return null
        val days = runCatching { ChronoUnit.DAYS.between(LocalDate.parse(c.invoice.dueDate), now().toLocalDate()).toInt() }
            .getOrDefault(0).coerceAtLeast(0)
        return BannerWire("overdue", "A mensalidade está vencida há $days dia(s).", "Pagar agora", "orders", days)
    }

    fun productWire(pr: Product) = pr.seed.let {
        ProductWire(it.id, it.sku, it.category, it.shopCategory, it.featured, it.name, it.description, pr.priceCents,
            money(pr.priceCents), "BRL", it.billingLabel, it.recurring, it.maxSeconds, it.minQuantity, it.maxQuantity,
            it.fields, pr.priceToken())
    }

    fun requestWire(r: StoreRequest) = StoreRequestWire(r.id, r.product.name, r.product.category, r.quantity,
        r.product.priceFormatted, r.totalCents, money(r.totalCents), r.status, STATUS_LABELS[r.status] ?: r.status,
        r.paymentState, r.details, r.createdAt)

    // ------------------------------------------------------------ admin faults

    fun takeFault(method: String, template: String, path: String): Fault? {
        val f = faults.firstOrNull { (it.path == template || it.path == path) && (it.method == null || it.method == method) }
            ?: return null
        if (--f.times <= 0) faults.remove(f)
        return f
    }

    companion object {
        const val CODE_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        val STATUS_LABELS = mapOf("received" to "Recebido", "in_review" to "Em análise", "completed" to "Concluído")
        private val RANDOM = SecureRandom()

        /** The seed: [path] if given, else gestor-audio-stub.json on the class path, else stubs/ under the working folder. */
        fun loadSeed(path: String? = null): Seed {
            val text = when {
                path != null -> File(path).readText()
                else -> StubState::class.java.getResource("/gestor-audio-stub.json")?.readText()
                    ?: File("stubs/gestor-audio-stub.json").readText()
            }
            return GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                .fromJson(text, Seed::class.java)
        }
    }
}

fun sha256Hex(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

/** Short sine tones as WAV files: 8 kHz, mono, 16-bit PCM, with 20 ms fades. */
object Tones {
    fun hz(id: Long): Double = 180.0 + (id * 53 % 700)

    fun wav(seconds: Double, hz: Double, rate: Int = 8000): ByteArray {
        val n = (seconds * rate).roundToInt()
        val b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + n * 2).put("WAVE".toByteArray())
        b.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
        b.put("data".toByteArray()).putInt(n * 2)
        val fade = rate / 50.0
        for (i in 0 until n) {
            val env = minOf(1.0, i / fade, (n - 1 - i) / fade)
            b.putShort((sin(2 * PI * hz * i / rate) * env * 12_000).roundToInt().toShort())
        }
        return b.array()
    }
}

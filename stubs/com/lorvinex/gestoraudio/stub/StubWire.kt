// Stand-in for the app's server (tests and tries only); NOT part of the app.
// The JSON shapes the stand-in reads and writes: each object's keys are written here and only here.
package com.lorvinex.gestoraudio.stub

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

// ---------------------------------------------------------------- answers: envelope and errors

data class EnvelopeWire(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String?,
    @SerializedName("up_to_date") val upToDate: Boolean,
    @SerializedName("data") val data: Any?,
)

/** Error body: the envelope's success/message plus the code the app's callers branch on. */
data class ErrorWire(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("code") val code: String?,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: Any? = null,
)

/** Account answers that carry only a text (forgot password, logout): AccountData with just its message. */
data class MessageWire(@SerializedName("message") val message: String)

data class PlayerStatusWire(@SerializedName("status") val status: String)

// ---------------------------------------------------------------- activation and account

data class TrialWire(
    @SerializedName("active") val active: Boolean,
    @SerializedName("ends_at") val endsAt: String?,
    @SerializedName("seconds_left") val secondsLeft: Long,
)

data class ActivateWire(
    @SerializedName("player_id") val playerId: Long,
    @SerializedName("uuid") val uuid: String,
    @SerializedName("token") val token: String,
    @SerializedName("client_code") val clientCode: String,
    @SerializedName("player_code") val playerCode: String,
    @SerializedName("player_name") val playerName: String,
    @SerializedName("client_name") val clientName: String,
    @SerializedName("trial") val trial: TrialWire?,
    @SerializedName("message") val message: String?,
)

data class AccountWire(
    @SerializedName("token") val token: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("account") val account: AccountInfoWire,
    @SerializedName("client") val client: ClientInfoWire,
    @SerializedName("players") val players: List<AccountPlayerWire>,
    @SerializedName("trial_available") val trialAvailable: Boolean,
)

data class AccountInfoWire(@SerializedName("name") val name: String, @SerializedName("email") val email: String)

data class ClientInfoWire(@SerializedName("name") val name: String)

data class AccountPlayerWire(
    @SerializedName("id") val id: Long,
    @SerializedName("client_id") val clientId: Long,
    @SerializedName("store_name") val storeName: String,
    @SerializedName("frozen") val frozen: Boolean,
    @SerializedName("expires") val expires: ExpiryWire,
    @SerializedName("name") val name: String,
    @SerializedName("player_code") val playerCode: String,
    @SerializedName("status") val status: String,
    @SerializedName("activated") val activated: Boolean,
    @SerializedName("to_activate") val toActivate: Boolean,
    @SerializedName("is_trial") val isTrial: Boolean,
)

data class ExpiryWire(
    @SerializedName("scope") val scope: String,
    @SerializedName("date") val date: String,
    @SerializedName("label") val label: String,
    @SerializedName("state") val state: String,
)

// ---------------------------------------------------------------- config, schedule, media

data class ConfigWire(
    @SerializedName("uuid") val uuid: String,
    @SerializedName("player_code") val playerCode: String,
    @SerializedName("player_name") val playerName: String,
    @SerializedName("timezone") val timezone: String,
    @SerializedName("schedule_id") val scheduleId: Long,
    @SerializedName("schedule_version") val scheduleVersion: Int,
    @SerializedName("heartbeat_interval") val heartbeatInterval: Int,
    @SerializedName("pause_mode") val pauseMode: String,
    @SerializedName("client_code") val clientCode: String,
    @SerializedName("client_name") val clientName: String,
    @SerializedName("operating_hours") val operatingHours: OperatingHoursWire,
    @SerializedName("playlist") val playlist: PlaylistWire,
    @SerializedName("audio_settings") val audioSettings: JsonElement?,
    @SerializedName("playlist_selection") val playlistSelection: SelectionWire,
)

data class OperatingHoursWire(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("start") val start: String = "00:00",
    @SerializedName("end") val end: String = "23:59",
    @SerializedName("days") val days: List<Int> = (1..7).toList(),
    @SerializedName("timezone") val timezone: String = "",
)

data class ScheduleWire(
    @SerializedName("schedule_id") val scheduleId: Long,
    @SerializedName("version") val version: Int,
    @SerializedName("items") val items: List<ScheduleItemWire>?,
)

/** One schedule entry; GET media lists the missing media in the same shape. */
data class ScheduleItemWire(
    @SerializedName("media_id") val mediaId: Long,
    @SerializedName("position") val position: Int,
    @SerializedName("start_time") val startTime: Double,
    @SerializedName("duration") val duration: Double,
    @SerializedName("type") val type: String,
    @SerializedName("hash") val hash: String,
    @SerializedName("url") val url: String,
    @SerializedName("name") val name: String,
    @SerializedName("format") val format: String,
    @SerializedName("artist") val artist: String?,
)

data class MediaSyncWire(
    @SerializedName("media") val media: List<ScheduleItemWire>,
    @SerializedName("total") val total: Int,
)

// ---------------------------------------------------------------- playlists and preferences

data class PlaylistWire(
    @SerializedName("id") val id: Long,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String,
    @SerializedName("genres") val genres: List<String>,
    @SerializedName("track_count") val trackCount: Int,
    @SerializedName("playable") val playable: Boolean,
    @SerializedName("preferred") val preferred: Boolean,
    @SerializedName("parent_id") val parentId: Long?,
    @SerializedName("mode") val mode: String,
)

data class SelectionWire(
    @SerializedName("status") val status: String,
    @SerializedName("playlist_id") val playlistId: Long,
    @SerializedName("schedule_id") val scheduleId: Long,
    @SerializedName("version") val version: Int,
    @SerializedName("updated_at") val updatedAt: String,
)

data class SelectWire(
    @SerializedName("changed") val changed: Boolean?,
    @SerializedName("replayed") val replayed: Boolean?,
    @SerializedName("selection") val selection: SelectionWire,
)

data class PlaylistsWire(
    @SerializedName("playlists") val playlists: List<PlaylistWire>,
    @SerializedName("total") val total: Int,
    @SerializedName("selection") val selection: SelectionWire,
)

data class RotationWire(
    @SerializedName("enabled") val enabled: Boolean,
    @SerializedName("favorite_styles") val favoriteStyles: List<String>,
    @SerializedName("energy_timeline") val energyTimeline: List<EnergyDayWire>,
    @SerializedName("today") val today: Int,
    @SerializedName("interval") val interval: String,
    @SerializedName("intervals") val intervals: List<IntervalOptionWire>,
    @SerializedName("playlist_ids") val playlistIds: List<Long>,
)

data class EnergyDayWire(
    @SerializedName("day") val day: Int = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("level") val level: Int? = null,
    @SerializedName("label") val label: String? = null,
)

data class IntervalOptionWire(@SerializedName("key") val key: String = "", @SerializedName("label") val label: String = "")

data class PreferencesWire(@SerializedName("insertion_interval") val insertionInterval: IntervalWire)

/** Also the answer of POST preferences/insertion-interval. */
data class IntervalWire(
    @SerializedName("value") val value: Int,
    @SerializedName("custom") val custom: Boolean,
    @SerializedName("min") val min: Int,
    @SerializedName("max") val max: Int,
    @SerializedName("default") val default: Int,
)

data class TrackWire(
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String,
    @SerializedName("duration") val duration: Int,
    @SerializedName("enabled") val enabled: Boolean,
)

data class TracksWire(
    @SerializedName("tracks") val tracks: List<TrackWire>,
    @SerializedName("total") val total: Int,
    @SerializedName("enabled") val enabled: Int,
    @SerializedName("truncated") val truncated: Boolean,
    @SerializedName("min_enabled") val minEnabled: Int,
    @SerializedName("schedule_id") val scheduleId: Long,
    @SerializedName("version") val version: Int,
    @SerializedName("source") val source: String,
)

data class ProgInsertionWire(
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String,
    @SerializedName("type") val type: String,
    @SerializedName("duration") val duration: Int,
    @SerializedName("source") val source: String,
    @SerializedName("enabled") val enabled: Boolean,
    @SerializedName("level") val level: String,
    @SerializedName("default_level") val defaultLevel: String,
)

data class ProgInsertionsWire(
    @SerializedName("items") val items: List<ProgInsertionWire>,
    @SerializedName("total") val total: Int,
    @SerializedName("enabled") val enabled: Int,
    @SerializedName("interval") val interval: Int,
)

// ---------------------------------------------------------------- on-demand insertions

data class InsertionWire(
    @SerializedName("id") val id: Long,
    @SerializedName("name") val name: String,
    @SerializedName("type") val type: String,
    @SerializedName("duration") val duration: Double,
    @SerializedName("format") val format: String,
    @SerializedName("hash") val hash: String,
    @SerializedName("url") val url: String,
    @SerializedName("size") val size: Long,
    @SerializedName("download_available") val downloadAvailable: Boolean,
    @SerializedName("source") val source: String,
)

data class InsertionListWire(@SerializedName("items") val items: List<InsertionWire>)

// ---------------------------------------------------------------- heartbeat, notifications, support, logs

data class HeartbeatWire(
    @SerializedName("success") val success: Boolean,
    @SerializedName("commands") val commands: List<CommandWire>,
    @SerializedName("lock") val lock: LockWire?,
    @SerializedName("trial") val trial: TrialWire?,
    @SerializedName("banner") val banner: BannerWire?,
)

data class CommandWire(@SerializedName("cmd") val cmd: String, @SerializedName("value") val value: Int?)

data class LockWire(
    @SerializedName("locked") val locked: Boolean,
    @SerializedName("reason") val reason: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("days_overdue") val daysOverdue: Int?,
)

/** Error data of programming_locked. */
data class LockedWire(@SerializedName("lock") val lock: LockWire)

data class BannerWire(
    @SerializedName("kind") val kind: String,
    @SerializedName("text") val text: String,
    @SerializedName("button") val button: String,
    @SerializedName("action") val action: String,
    @SerializedName("days") val days: Int,
)

data class NotificationsWire(@SerializedName("items") val items: List<NotificationWire>)

data class NotificationWire(
    @SerializedName("id") val id: Long,
    @SerializedName("kind") val kind: String,
    @SerializedName("title") val title: String,
    @SerializedName("text") val text: String,
    @SerializedName("opens") val opens: String?,
)

data class SupportWire(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: SupportDataWire?,
)

data class SupportDataWire(@SerializedName("ticket") val ticket: TicketWire)

data class TicketWire(@SerializedName("id") val id: String)

data class LogsReceivedWire(@SerializedName("received") val received: Int)

// ---------------------------------------------------------------- store and billing

data class CatalogWire(
    @SerializedName("products") val products: List<ProductWire>,
    @SerializedName("categories") val categories: List<CategoryWire>,
)

data class ProductWire(
    @SerializedName("id") val id: Long,
    @SerializedName("sku") val sku: String,
    @SerializedName("category") val category: String,
    @SerializedName("shop_category") val shopCategory: String,
    @SerializedName("featured") val featured: String,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String,
    @SerializedName("price_cents") val priceCents: Long,
    @SerializedName("price_formatted") val priceFormatted: String,
    @SerializedName("currency") val currency: String,
    @SerializedName("billing_label") val billingLabel: String,
    @SerializedName("recurring") val recurring: Boolean,
    @SerializedName("max_seconds") val maxSeconds: Int,
    @SerializedName("min_quantity") val minQuantity: Int,
    @SerializedName("max_quantity") val maxQuantity: Int,
    @SerializedName("fields") val fields: List<FieldWire>,
    @SerializedName("price_token") val priceToken: String,
)

data class FieldWire(
    @SerializedName("key") val key: String = "",
    @SerializedName("label") val label: String = "",
    @SerializedName("type") val type: String = "text",
    @SerializedName("required") val required: Boolean = false,
    @SerializedName("max") val max: Int = 500,
)

data class CategoryWire(
    @SerializedName("slug") val slug: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("subtitle") val subtitle: String = "",
)

data class StoreRequestsWire(@SerializedName("requests") val requests: List<StoreRequestWire>)

data class StoreRequestWire(
    @SerializedName("id") val id: String,
    @SerializedName("product_name") val productName: String,
    @SerializedName("category") val category: String,
    @SerializedName("quantity") val quantity: Int,
    @SerializedName("unit_price_formatted") val unitPriceFormatted: String,
    @SerializedName("total_cents") val totalCents: Long,
    @SerializedName("total_formatted") val totalFormatted: String,
    @SerializedName("status") val status: String,
    @SerializedName("status_label") val statusLabel: String,
    @SerializedName("payment_state") val paymentState: String,
    @SerializedName("details") val details: Map<String, String>,
    @SerializedName("created_at") val createdAt: String,
)

/** Bare answer of POST store/requests, for success and refusal alike. */
data class StoreCreateWire(
    @SerializedName("success") val success: Boolean,
    @SerializedName("code") val code: String,
    @SerializedName("message") val message: String,
    @SerializedName("duplicate") val duplicate: Boolean = false,
    @SerializedName("notice") val notice: String? = null,
    @SerializedName("product") val product: ProductWire? = null,
    @SerializedName("errors") val errors: Map<String, String>? = null,
    @SerializedName("data") val data: StoreRequestDataWire? = null,
)

data class StoreRequestDataWire(@SerializedName("request") val request: StoreRequestWire)

data class DismissWire(
    @SerializedName("success") val success: Boolean,
    @SerializedName("code") val code: String,
    @SerializedName("message") val message: String,
)

data class CheckoutWire(
    @SerializedName("success") val success: Boolean,
    @SerializedName("code") val code: String,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: CheckoutDataWire,
)

data class CheckoutDataWire(@SerializedName("checkout") val checkout: CheckoutInfoWire)

data class CheckoutInfoWire(
    @SerializedName("reference") val reference: String,
    @SerializedName("url") val url: String,
    @SerializedName("pix_code") val pixCode: String,
    @SerializedName("pix_qr") val pixQr: String?,
    @SerializedName("expires_at") val expiresAt: String,
    @SerializedName("expires_in") val expiresIn: Int,
)

data class InvoiceWire(
    @SerializedName("has_invoice") val hasInvoice: Boolean,
    @SerializedName("status") val status: String,
    @SerializedName("amount_formatted") val amountFormatted: String,
    @SerializedName("due_date") val dueDate: String,
    @SerializedName("can_pay") val canPay: Boolean,
)

data class ClaimWire(@SerializedName("claimed") val claimed: Boolean, @SerializedName("player_code") val playerCode: String?)

// ---------------------------------------------------------------- requests (every field may be absent)

data class ActivateReq(
    @SerializedName("activation_code") val activationCode: String?,
    @SerializedName("os_info") val osInfo: String?,
    @SerializedName("device_uuid") val deviceUuid: String?,
)

data class LoginReq(
    @SerializedName("identifier") val identifier: String?,
    @SerializedName("cpf") val cpf: String?,
    @SerializedName("password") val password: String?,
    @SerializedName("device_uuid") val deviceUuid: String?,
    @SerializedName("device_info") val deviceInfo: String?,
)

data class RegisterReq(
    @SerializedName("name") val name: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("password") val password: String?,
    @SerializedName("password_confirm") val passwordConfirm: String?,
    @SerializedName("cpf") val cpf: String?,
    @SerializedName("device_uuid") val deviceUuid: String?,
    @SerializedName("device_info") val deviceInfo: String?,
    @SerializedName("accept_terms") val acceptTerms: Boolean?,
)

data class ForgotReq(@SerializedName("email") val email: String?)

data class AccountActivateReq(
    @SerializedName("code") val code: String?,
    @SerializedName("os_info") val osInfo: String?,
    @SerializedName("device_uuid") val deviceUuid: String?,
)

data class TrialReq(@SerializedName("os_info") val osInfo: String?, @SerializedName("device_uuid") val deviceUuid: String?)

data class SelectReq(
    @SerializedName("playlist_id") val playlistId: Long?,
    @SerializedName("base_version") val baseVersion: Int?,
    @SerializedName("request_id") val requestId: String?,
)

data class RotationReq(
    @SerializedName("enabled") val enabled: Boolean?,
    @SerializedName("interval") val interval: String?,
    @SerializedName("playlist_ids") val playlistIds: List<Long>?,
)

data class IntervalReq(@SerializedName("value") val value: Int?)

data class SaveTracksReq(@SerializedName("disabled_ids") val disabledIds: List<Long>?)

data class SaveInsertionsReq(@SerializedName("items") val items: List<ChoiceReq>?)

data class ChoiceReq(
    @SerializedName("id") val id: Long?,
    @SerializedName("enabled") val enabled: Boolean?,
    @SerializedName("level") val level: String?,
)

data class SyncCompleteReq(
    @SerializedName("schedule_id") val scheduleId: Long?,
    @SerializedName("status") val status: String?,
)

data class LogsReq(@SerializedName("logs") val logs: List<JsonObject>?)

data class HeartbeatReq(
    @SerializedName("version") val version: String?,
    @SerializedName("schedule_version") val scheduleVersion: Int?,
)

data class CreateStoreReq(
    @SerializedName("idempotency_key") val idempotencyKey: String?,
    @SerializedName("product_id") val productId: Long?,
    @SerializedName("quantity") val quantity: Int?,
    @SerializedName("price_token") val priceToken: String?,
    @SerializedName("details") val details: Map<String, String>?,
)

data class ClaimReq(@SerializedName("account_token") val accountToken: String?)

data class SupportReq(
    @SerializedName("kind") val kind: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("request_id") val requestId: String?,
    @SerializedName("contact") val contact: String?,
)

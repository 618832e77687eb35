/*
 * Declares the player's HTTP calls as suspending Retrofit methods, each on a path relative to the
 * client's base. If that base is BaseUrlInterceptor.PLACEHOLDER_BASE, BaseUrlInterceptor rewrites
 * every call onto the server read from SettingsStore at request time, so a changed address takes
 * effect on the next call. Absolute download URLs keep their own host. Most responses are
 * unwrapped from ApiEnvelope, while heartbeat and the store, claim and support calls decode their
 * own types, and the log and sync calls return Unit.
 */
package com.lorvinex.gestoraudio.core.network

import com.google.gson.JsonObject
import com.lorvinex.gestoraudio.data.models.network.AccountData
import com.lorvinex.gestoraudio.data.models.network.AccountLoginRequest
import com.lorvinex.gestoraudio.data.models.network.AccountRegisterRequest
import com.lorvinex.gestoraudio.data.models.network.ActivateData
import com.lorvinex.gestoraudio.data.models.network.ActivateInAccountRequest
import com.lorvinex.gestoraudio.data.models.network.ActivateRequest
import com.lorvinex.gestoraudio.data.models.network.ApiEnvelope
import com.lorvinex.gestoraudio.data.models.network.CheckoutResponse
import com.lorvinex.gestoraudio.data.models.network.ClaimAccountBody
import com.lorvinex.gestoraudio.data.models.network.ConfigData
import com.lorvinex.gestoraudio.data.models.network.CreateStoreRequestBody
import com.lorvinex.gestoraudio.data.models.network.DismissResponse
import com.lorvinex.gestoraudio.data.models.network.ForgotPasswordRequest
import com.lorvinex.gestoraudio.data.models.network.HeartbeatRequest
import com.lorvinex.gestoraudio.data.models.network.HeartbeatResponse
import com.lorvinex.gestoraudio.data.models.network.InsertionDto
import com.lorvinex.gestoraudio.data.models.network.InsertionListData
import com.lorvinex.gestoraudio.data.models.network.InsertionsData
import com.lorvinex.gestoraudio.data.models.network.InvoiceData
import com.lorvinex.gestoraudio.data.models.network.LogsRequest
import com.lorvinex.gestoraudio.data.models.network.MediaSyncData
import com.lorvinex.gestoraudio.data.models.network.NotificationsData
import com.lorvinex.gestoraudio.data.models.network.PlaylistsData
import com.lorvinex.gestoraudio.data.models.network.PreferencesData
import com.lorvinex.gestoraudio.data.models.network.RotationData
import com.lorvinex.gestoraudio.data.models.network.SaveInsertionsRequest
import com.lorvinex.gestoraudio.data.models.network.SaveTracksRequest
import com.lorvinex.gestoraudio.data.models.network.ScheduleData
import com.lorvinex.gestoraudio.data.models.network.SelectData
import com.lorvinex.gestoraudio.data.models.network.SelectRequest
import com.lorvinex.gestoraudio.data.models.network.SetIntervalData
import com.lorvinex.gestoraudio.data.models.network.SetIntervalRequest
import com.lorvinex.gestoraudio.data.models.network.SetRotationRequest
import com.lorvinex.gestoraudio.data.models.network.StartTrialRequest
import com.lorvinex.gestoraudio.data.models.network.StoreCatalogData
import com.lorvinex.gestoraudio.data.models.network.StoreCreateResponse
import com.lorvinex.gestoraudio.data.models.network.StoreRequestsData
import com.lorvinex.gestoraudio.data.models.network.SupportRequestBody
import com.lorvinex.gestoraudio.data.models.network.SupportResponse
import com.lorvinex.gestoraudio.data.models.network.SyncCompleteRequest
import com.lorvinex.gestoraudio.data.models.network.TracksData

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Contrato HTTP do player.
 */
interface GestorAudioApi {

    /**
     * Returns an ActivateData envelope, the same type as accountActivatePlayer and
     * accountStartTrial, so one handler can treat all three results alike.
     */
    @POST("auth/activate")
    suspend fun activate(@Body request: ActivateRequest): Response<ApiEnvelope<ActivateData>>

    // --- Conta ---

    @POST("account/login")
    suspend fun accountLogin(@Body request: AccountLoginRequest): Response<ApiEnvelope<AccountData>>

    /**
     * Returns the same AccountData envelope as accountLogin.
     */
    @POST("account/register")
    suspend fun accountRegister(@Body request: AccountRegisterRequest): Response<ApiEnvelope<AccountData>>

    /**
     * Also reuses the AccountData envelope type even though it only asks for a reset.
     */
    @POST("account/password/forgot")
    suspend fun accountForgotPassword(@Body request: ForgotPasswordRequest): Response<ApiEnvelope<AccountData>>

    /**
     * Sends no body and no parameters.
     */
    @POST("account/logout")
    suspend fun accountLogout(): Response<ApiEnvelope<AccountData>>

    /**
     * A plain GET with no parameters that reads back the current account as AccountData.
     */
    @GET("account/me")
    suspend fun accountMe(): Response<ApiEnvelope<AccountData>>

    /**
     * Activates a player inside an account and returns ActivateData rather than AccountData.
     */
    @POST("account/players/activate")
    suspend fun accountActivatePlayer(
        @Body request: ActivateInAccountRequest,
    ): Response<ApiEnvelope<ActivateData>>

    /**
     * Yields ActivateData, like the other activation calls.
     */
    @POST("account/trial")
    suspend fun accountStartTrial(@Body request: StartTrialRequest): Response<ApiEnvelope<ActivateData>>

    /**
     * Sends the local schedule version as the version query, so a local version of 7 becomes
     * schedule?version=7.
     */
    @GET("schedule")
    suspend fun getSchedule(
        @Query("version") localVersion: Int,
    ): Response<ApiEnvelope<ScheduleData>>

    /**
     * Retrofit adds one known_hashes[] parameter per list element, so an empty list sends the
     * request with no hashes at all.
     */
    @GET("media")
    suspend fun getMedia(
        @Query("known_hashes[]") knownHashes: List<String>,
    ): Response<ApiEnvelope<MediaSyncData>>

    /**
     * The posted SelectRequest is answered with a SelectData envelope.
     */
    @POST("playlist-selection")
    suspend fun selectPlaylist(@Body request: SelectRequest): Response<ApiEnvelope<SelectData>>

    /**
     * The after value goes out as a single query parameter.
     */
    @GET("notifications")
    suspend fun getNotifications(
        @Query("after") after: Long,
    ): Response<ApiEnvelope<NotificationsData>>

    /**
     * With Response<Unit> the body is discarded, and success can only be judged from the HTTP
     * status.
     */
    @POST("sync-complete")
    suspend fun syncComplete(@Body request: SyncCompleteRequest): Response<Unit>

    /**
     * Like syncComplete, the body is discarded, so only the HTTP status reports the outcome.
     */
    @POST("logs")
    suspend fun sendLogs(@Body request: LogsRequest): Response<Unit>

    /**
     * Baixa uma mídia a partir da [fileUrl] absoluta. @Streaming evita
     * materializar o arquivo inteiro em memória.
     */
    @Streaming
    @GET
    suspend fun downloadMediaFile(@Url fileUrl: String): Response<ResponseBody>

    /**
     * Paging is explicit, so page=2 with perPage=20 requests playlists?page=2&per_page=20.
     */
    @GET("playlists")
    suspend fun getPlaylists(
        @Query("page") page: Int,
        @Query("per_page") perPage: Int,
    ): Response<ApiEnvelope<PlaylistsData>>

    /**
     * Reads the rotation from the same path that setPlaylistRotation posts to.
     */
    @GET("playlist-rotation")
    suspend fun getPlaylistRotation(): Response<ApiEnvelope<RotationData>>

    /**
     * Answers with the resulting RotationData, so the caller can take the server's state without a
     * second GET.
     */
    @POST("playlist-rotation")
    suspend fun setPlaylistRotation(
        @Body request: SetRotationRequest,
    ): Response<ApiEnvelope<RotationData>>

    /**
     * Returns PreferencesData, which is read separately from the interval that
     * setInsertionInterval writes.
     */
    @GET("preferences")
    suspend fun getPreferences(): Response<ApiEnvelope<PreferencesData>>

    /**
     * Answers with SetIntervalData, not a full PreferencesData.
     */
    @POST("preferences/insertion-interval")
    suspend fun setInsertionInterval(
        @Body request: SetIntervalRequest,
    ): Response<ApiEnvelope<SetIntervalData>>

    /** Inserções cadastradas. */
    @GET("insertions")
    suspend fun getInsertions(): Response<ApiEnvelope<InsertionListData>>

    /** Uma inserção pelo id. */
    @GET("insertions/{id}")
    suspend fun getInsertion(@Path("id") id: Long): Response<ApiEnvelope<InsertionDto>>

    /** Grade de inserções da Programação. */
    @GET("programming/insertions")
    suspend fun getProgrammingInsertions(): Response<ApiEnvelope<InsertionsData>>

    /**
     * Posts to the path that getProgrammingInsertions reads and returns the saved grid in the same
     * InsertionsData shape.
     */
    @POST("programming/insertions")
    suspend fun saveProgrammingInsertions(
        @Body request: SaveInsertionsRequest,
    ): Response<ApiEnvelope<InsertionsData>>

    /** Tracks da Programação. */
    @GET("programming/tracks")
    suspend fun getProgrammingTracks(): Response<ApiEnvelope<TracksData>>

    /**
     * Mirrors saveProgrammingInsertions for tracks, with a TracksData reply.
     */
    @POST("programming/tracks")
    suspend fun saveProgrammingTracks(
        @Body request: SaveTracksRequest,
    ): Response<ApiEnvelope<TracksData>>

    /** Pulso periódico; a resposta vem crua, sem envelope. */
    @POST("heartbeat")
    suspend fun heartbeat(@Body request: HeartbeatRequest): Response<HeartbeatResponse>

    // --- Loja e cobrança ---

    @GET("store/catalog")
    suspend fun getStoreCatalog(): Response<ApiEnvelope<StoreCatalogData>>

    /**
     * With no argument the Kotlin default applies, so getStoreRequests() sends limit=30.
     */
    @GET("store/requests")
    suspend fun getStoreRequests(
        @Query("limit") limit: Int = 30,
    ): Response<ApiEnvelope<StoreRequestsData>>

    /**
     * The reply decodes straight into StoreCreateResponse with no ApiEnvelope around it.
     */
    @POST("store/requests")
    suspend fun createStoreRequest(@Body body: CreateStoreRequestBody): Response<StoreCreateResponse>

    /**
     * The id is a String here, unlike the Long id used by getInsertion.
     */
    @POST("store/requests/{id}/dismiss")
    suspend fun dismissStoreRequest(@Path("id") id: String): Response<DismissResponse>

    /**
     * Has no body; the request is identified only by its id in the path.
     */
    @POST("store/requests/{id}/checkout")
    suspend fun createStoreCheckout(@Path("id") id: String): Response<CheckoutResponse>

    /**
     * Takes no parameters.
     */
    @GET("billing/invoice")
    suspend fun getInvoice(): Response<ApiEnvelope<InvoiceData>>

    /**
     * Takes no parameters and returns a ConfigData envelope.
     */
    @GET("config")
    suspend fun getConfig(): Response<ApiEnvelope<ConfigData>>

    /**
     * Returns an untyped Gson JsonObject, so callers must read its fields by name.
     */
    @POST("store/claim-account")
    suspend fun claimAccount(@Body body: ClaimAccountBody): Response<JsonObject>

    /**
     * Returns SupportResponse directly with no envelope.
     */
    @POST("support")
    suspend fun createSupport(@Body body: SupportRequestBody): Response<SupportResponse>
}

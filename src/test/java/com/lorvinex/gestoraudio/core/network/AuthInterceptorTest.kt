/*
 * Runs requests through AuthInterceptor in a real OkHttpClient. A second interceptor records each
 * request and answers with a canned response, so nothing reaches the network. The tests check
 * which URLs receive the device and account credentials, and how 401 and 403 answers change the
 * AuthManager session, its notices and the programming lock in SettingsStore. setUp saves the base
 * URL and both tokens before each test.
 */
package com.lorvinex.gestoraudio.core.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.security.AuthNotices
import com.lorvinex.gestoraudio.core.security.ProgrammingLock
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthInterceptorTest {
    private val base = "https://srv.test/wp-json/gestor-audio/v1/"
    private lateinit var auth: AuthManager
    private lateinit var settings: SettingsStore
    /**
     * Requests are recorded in call order, so sent[0] is the first call of the test.
     */
    private val sent = mutableListOf<Request>()

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        auth = AuthManager(context)
        settings = SettingsStore(context)
        settings.baseUrl = base
        auth.saveToken("dev-token")
        auth.saveAccountToken("acc-token")
    }

    /** Runs [url] through the interceptor; the server's answer is [code] with [body]. */
    private fun call(url: String, code: Int = 200, body: String = "{}"): Response =
        OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor(auth, settings))
            .addInterceptor { chain ->
                sent += chain.request()
                // This interceptor is added after AuthInterceptor and builds the response itself.
                // It therefore sees the request after AuthInterceptor has added headers, and no
                // connection is opened.
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(code).message("-").body(body.toResponseBody()).build()
            }
            .build().newCall(Request.Builder().url(url).build()).execute()

    @Test
    fun credentialsGoOnlyToTheConfiguredServer() {
        call(base + "config")
        call("https://cdn.test/media/a.mp3")
        // The URL under the configured base gets the bearer, account and device headers. The CDN
        // URL on another host gets none of the headers checked.
        assertEquals("Bearer dev-token", sent[0].header("Authorization"))
        assertEquals("acc-token", sent[0].header("X-Account-Token"))
        assertEquals(auth.getDeviceUUID(), sent[0].header("X-Device-UUID"))
        assertNull(sent[1].header("Authorization"))
        assertNull(sent[1].header("X-Device-UUID"))
    }

    @Test
    fun revokedPlayerLosesTheSessionAndTheCallerStillReadsTheBody() {
        val body = """{"code":"revoked","message":"x"}"""
        // The interceptor reads the revoked code, yet the caller can still read the same body.
        assertEquals(body, call(base + "heartbeat", 403, body).body!!.string())
        assertFalse(auth.isAuthenticated())
        // A revoked player ends the device session and queues the status notice and a local reset.
        // The account login stays.
        assertEquals(AuthNotices.forPlayerStatus("revoked"), auth.consumeNotice())
        assertTrue(auth.consumeLocalReset())
        assertTrue(auth.isAccountLogged)
    }

    @Test
    fun programmingLockAndOther403sKeepTheSession() {
        call(base + "schedule", 403,
            """{"code":"programming_locked","data":{"lock":{"locked":true,"reason":"overdue","title":"T","message":"M","days_overdue":3}}}""")
        // The lock object inside the programming_locked body is parsed into the ProgrammingLock
        // stored in settings.
        assertEquals(ProgrammingLock("overdue", "T", "M", 3), settings.programmingLock.value)
        call(base + "store/catalog", 403, """{"code":"store_disabled"}""")
        // Neither the lock answer nor the store_disabled 403 ends the device session or queues a
        // local reset.
        assertTrue(auth.isAuthenticated())
        assertFalse(auth.consumeLocalReset())
    }

    @Test
    fun rejectedAccountTokenLogsOutOnlyTheAccount() {
        // A 401 on the account path logs out only the account, and the server's message becomes
        // the account notice.
        call(base + "account/me", 401, """{"message":"Entre novamente."}""")
        assertFalse(auth.isAccountLogged)
        assertEquals("Entre novamente.", auth.consumeAccountNotice())
        assertTrue(auth.isAuthenticated())
    }
}

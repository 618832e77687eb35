/*
 * Registers a security provider named AndroidKeyStore that serves a KeyStore and an AES
 * KeyGenerator, both backed by one in-memory map from alias to key. A key made by the generator is
 * stored under the alias in its KeyGenParameterSpec, and the store hands it back by that alias.
 * Code that generates a key and then loads it, as it would on a device, therefore runs in a JVM
 * test. install must run before the first KeyStore.getInstance for that name.
 */
package com.lorvinex.gestoraudio.core.security

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * Robolectric has no "AndroidKeyStore". This software one (AES keys kept in memory) lets
 * AuthManager open its EncryptedSharedPreferences in tests.
 */
object FakeAndroidKeyStore {
    /**
     * This synchronized map is shared by every Store and generator. As a field of an object it
     * lasts for the whole process, so aliases carry over between tests in the same JVM.
     */
    private val keys = Collections.synchronizedMap(HashMap<String, Key>())

    fun install() {
        // A second call finds the provider already registered and returns, so install may be
        // called by every test.
        if (Security.getProvider(NAME) != null) return
        // addProvider appends the provider at the lowest preference, so plain AES lookups still go
        // to the platform providers. Only requests that name this provider reach these services.
        Security.addProvider(object : Provider(NAME, 1.0, "test") {
            init {
                putService(object : Service(this, "KeyStore", NAME, "FakeKeyStore", null, null) {
                    override fun newInstance(param: Any?): Any = Store()
                })
                putService(object : Service(this, "KeyGenerator", "AES", "FakeAesGenerator", null, null) {
                    override fun newInstance(param: Any?): Any = AesGenerator()
                })
            }
        })
    }

    private const val NAME = "AndroidKeyStore"

    private class AesGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        override fun engineInit(random: SecureRandom?) = Unit
        /**
         * The spec must be a KeyGenParameterSpec; its key size and alias are kept for
         * engineGenerateKey.
         */
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) { spec = params as KeyGenParameterSpec }
        override fun engineInit(keysize: Int, random: SecureRandom?) = Unit
        /**
         * Needs an earlier init with a spec, or the !! throws. The key comes from SunJCE's AES
         * generator at the spec's size and is stored under the spec's alias before it is returned.
         */
        override fun engineGenerateKey(): SecretKey {
            val s = spec!!
            val key = KeyGenerator.getInstance("AES", "SunJCE").apply { init(s.keySize) }.generateKey()
            keys[s.keystoreAlias] = key
            return key
        }
    }

    private class Store : KeyStoreSpi() {
        /**
         * The password is ignored, and an unknown alias yields null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String?): Certificate? = null
        /**
         * No creation time is stored, so this reports the current time.
         */
        override fun engineGetCreationDate(alias: String?): Date = Date()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key }
        /**
         * Only Key objects can be stored; raw encoded keys and certificates are refused.
         */
        override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * Enumerates a copy of the aliases, so later changes to the map don't affect an
         * enumeration already handed out.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = alias in keys
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = alias in keys
        override fun engineIsCertificateEntry(alias: String?): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        /**
         * Load and store do nothing; the map is the only storage.
         */
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }
}

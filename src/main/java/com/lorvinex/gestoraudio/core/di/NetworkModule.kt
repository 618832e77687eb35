/*
 * Builds the single OkHttpClient that every API call goes through, and a Retrofit GestorAudioApi
 * on top of it that parses JSON with Gson.
 */
package com.lorvinex.gestoraudio.core.di

import com.lorvinex.gestoraudio.BuildConfig
import com.lorvinex.gestoraudio.core.network.AuthInterceptor
import com.lorvinex.gestoraudio.core.network.BaseUrlInterceptor
import com.lorvinex.gestoraudio.core.network.GestorAudioApi
import com.lorvinex.gestoraudio.core.network.HttpsUpgradeInterceptor
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Provides
    @Singleton
    fun provideOkHttpClient(
        baseUrlInterceptor: BaseUrlInterceptor,
        httpsUpgrade: HttpsUpgradeInterceptor,
        authInterceptor: AuthInterceptor,
    ): OkHttpClient {
        // Application interceptors run in the order they were added: the base-URL interceptor sees
        // each request first, then the HTTPS upgrade, then auth. Connect times out after 30 s, and
        // read and write each after 60 s.
        val builder = OkHttpClient.Builder()
            .addInterceptor(baseUrlInterceptor)
            .addInterceptor(httpsUpgrade)
            .addInterceptor(authInterceptor)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)

        // Because it is added last, the logger records each request after the other three
        // interceptors have changed it. BASIC logs only request and response lines, without
        // headers or bodies.
        if (BuildConfig.DEBUG) {
            builder.addInterceptor(HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BASIC
            })
        }

        return builder.build()
    }

    /**
     * Retrofit resolves relative endpoint paths against this base URL, which must end with "/";
     * the base-URL interceptor sees each request before it is sent.
     */
    @Provides
    @Singleton
    fun provideGestorAudioApi(okHttpClient: OkHttpClient): GestorAudioApi =
        Retrofit.Builder()
            .baseUrl("https://placeholder.invalid/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(GestorAudioApi::class.java)
}

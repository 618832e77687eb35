package com.lorvinex.gestoraudio

import android.app.Application
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import com.lorvinex.gestoraudio.core.monitoring.AppLogger
import com.lorvinex.gestoraudio.core.monitoring.CrashRecorder
import com.lorvinex.gestoraudio.core.monitoring.CrashText
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp(Application::class)
class  GestorAudioApplication : Hilt_GestorAudioApplication(), Configuration.Provider {

    @Inject lateinit var workerFactory: HiltWorkerFactory
    @Inject lateinit var logger: AppLogger

    /**
     * Workers are built through Hilt's factory, so they can receive injected dependencies.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()

    override fun onCreate() {
        super.onCreate()
        // Grava falhas inesperadas para as reportar no próximo arranque.
        CrashRecorder.install(this, BuildConfig.VERSION_NAME)
        // Se o app fechou inesperadamente da última vez, regista-o no log.
        // Fail-safe: um erro aqui nunca impede o arranque.
        try {
            // This must stay after super.onCreate(), which is where Hilt sets `logger`. A null
            // result means there is nothing to report, so nothing is logged.
            CrashRecorder.takeUnreported(this)?.let { rel ->
                logger.log("error", "O app fechou inesperadamente: " +
                        CrashText.summary(rel, packageName), "error")
            }
        } catch (_: Exception) { /* nunca impede o arranque */ }
    }
}

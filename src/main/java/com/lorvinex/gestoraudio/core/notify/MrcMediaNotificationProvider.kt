package com.lorvinex.gestoraudio.core.notify

import android.content.Context
import androidx.annotation.OptIn
import androidx.media3.common.MediaMetadata
import androidx.media3.common.util.UnstableApi
import androidx.media3.session.DefaultMediaNotificationProvider
import com.lorvinex.gestoraudio.R

/**
 * Notificação de mídia do serviço: título da faixa e texto de "tocando agora" do
 * [NotificationCatalog] com o nome do cliente, no canal do [AppNotifier] e com o
 * ícone do app.
 */
@OptIn(UnstableApi::class)
class MrcMediaNotificationProvider(
    context: Context,
    notifier: AppNotifier,
    private val clientName: () -> String,
) : DefaultMediaNotificationProvider(
    context,
    { DefaultMediaNotificationProvider.DEFAULT_NOTIFICATION_ID },
    notifier.channelId(NotificationCatalog.spec(NotifyKind.NOW_PLAYING).priority),
    R.string.app_name,
) {
    init {
        setSmallIcon(R.drawable.ic_stat_mrc)
    }

    override fun getNotificationContentTitle(metadata: MediaMetadata): CharSequence =
        nowPlaying(metadata).title

    override fun getNotificationContentText(metadata: MediaMetadata): CharSequence =
        nowPlaying(metadata).text

    private fun nowPlaying(metadata: MediaMetadata): NotifySpec = NotificationCatalog.spec(
        NotifyKind.NOW_PLAYING,
        store = clientName(),
        track = metadata.title?.toString().orEmpty(),
    )
}

package com.lorvinex.gestoraudio.core.notify

/**
 * Os avisos que o cliente pode receber.
 *
 * A chave identifica o tipo nos avisos vindos do servidor.
 */
enum class NotifyKind(val key: String) {
    STORE_OPEN("store_open"),
    NOW_PLAYING("now_playing"),
    CHANGE_PLAYLIST("change_playlist"),
    PAYMENT_CONFIRMED("payment_confirmed"),
    LOCUTION_READY("locution_ready"),
    AD_LIVE("ad_live"),
    ACCESS_GRANTED("access_granted"),
    OFFLINE("offline"),
    SYNC_FAILED("sync_failed"),
    ;

    companion object {
        /**
         * The keys must match the server strings exactly. An unknown or null key gives null.
         */
        fun from(key: String?): NotifyKind? = entries.firstOrNull { it.key == key }
    }
}

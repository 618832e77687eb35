/*
 * Builds the fixed Portuguese content for each notification kind. spec maps a NotifyKind to a
 * NotifySpec holding the title, body text, action label, the screen a tap opens and the priority.
 * Only STORE_OPEN and NOW_PLAYING read the store and track arguments, so other callers can omit
 * them. The when is an expression with no else, so it must cover every NotifyKind value.
 */
package com.lorvinex.gestoraudio.core.notify

/**
 * Catálogo dos tipos de notificação e seus textos (copy em português).
 */
object NotificationCatalog {

    /** Máximo de botões de playlist na notificação de troca. */
    const val CHANGE_PLAYLIST_MAX_BUTTONS = 3

    /**
     * A blank store or track switches to generic wording. For example, store "" gives "Está no
     * horário de abertura da loja.", while store "Centro" gives "Está no horário de abertura de
     * Centro.".
     */
    fun spec(
        kind: NotifyKind,
        store: String = "",
        track: String = "",
    ): NotifySpec = when (kind) {
        // NotificationActionReceiver cancels this kind when it handles ACTION_START_PROGRAMMING.
        NotifyKind.STORE_OPEN -> NotifySpec(
            kind = kind,
            title = "Bom dia, vamos começar a programação?",
            text = if (store.isBlank()) "Está no horário de abertura da loja."
            else "Está no horário de abertura de $store.",
            actionLabel = "Começar programação do dia",
            opens = NotifyOpens.HOME,
            priority = NotifyPriority.HIGH,
        )
        // The title is the track name, or "Programação ativa" when the track is blank, so with a
        // blank store the title and text are the same.
        NotifyKind.NOW_PLAYING -> NotifySpec(
            kind = kind,
            title = track.ifBlank { "Programação ativa" },
            text = if (store.isBlank()) "Programação ativa"
            else "Programação ativa · $store",
            actionLabel = "",
            opens = NotifyOpens.HOME,
            priority = NotifyPriority.LOW,
        )
        // The "only for today" text matches the receiver, which calls changePlaylistForToday.
        NotifyKind.CHANGE_PLAYLIST -> NotifySpec(
            kind = kind,
            title = "Deseja escutar outra playlist hoje?",
            text = "Escolha um estilo de música. A troca vale só por hoje.",
            actionLabel = "",
            opens = NotifyOpens.HOME,
            priority = NotifyPriority.DEFAULT,
        )
        // This is the only kind that opens TRACKING, as LOCUTION_READY is the only one that opens
        // REVIEW and AD_LIVE the only one that opens SCHEDULE.
        NotifyKind.PAYMENT_CONFIRMED -> NotifySpec(
            kind = kind,
            title = "Pagamento confirmado",
            text = "Seu pedido foi enviado ao time. Acompanhe a produção pelo app.",
            actionLabel = "",
            opens = NotifyOpens.TRACKING,
            priority = NotifyPriority.DEFAULT,
        )
        NotifyKind.LOCUTION_READY -> NotifySpec(
            kind = kind,
            title = "Locução pronta para revisão",
            text = "Ouça e aprove para colocar no ar.",
            actionLabel = "Revisar e aprovar",
            opens = NotifyOpens.REVIEW,
            priority = NotifyPriority.HIGH,
        )
        NotifyKind.AD_LIVE -> NotifySpec(
            kind = kind,
            title = "Anúncio no ar",
            text = "Sua inserção entrou na programação.",
            actionLabel = "",
            opens = NotifyOpens.SCHEDULE,
            priority = NotifyPriority.DEFAULT,
        )
        NotifyKind.ACCESS_GRANTED -> NotifySpec(
            kind = kind,
            title = "Acesso liberado",
            text = "Seu player foi comprado. Toque para entrar no painel.",
            actionLabel = "",
            opens = NotifyOpens.HOME,
            priority = NotifyPriority.DEFAULT,
        )
        // OFFLINE and SYNC_FAILED share HIGH priority with STORE_OPEN and LOCUTION_READY, but have
        // no action label.
        NotifyKind.OFFLINE -> NotifySpec(
            kind = kind,
            title = "Player sem conexão",
            text = "Verifique a internet do aparelho.",
            actionLabel = "",
            opens = NotifyOpens.HOME,
            priority = NotifyPriority.HIGH,
        )
        NotifyKind.SYNC_FAILED -> NotifySpec(
            kind = kind,
            title = "Não foi possível sincronizar",
            text = "Toque para tentar de novo.",
            actionLabel = "",
            opens = NotifyOpens.HOME,
            priority = NotifyPriority.HIGH,
        )
    }
}

package com.lorvinex.gestoraudio.core.permissions

/**
 * Contrato puro do fluxo guiado de permissões: quais passos faltam e quais
 * são obrigatórios, testável sem Context.
 */
object PermissionPlan {

    /** Estado observado do aparelho. */
    data class State(
        val sdk: Int,
        val hasTelephony: Boolean,
        val notificationsGranted: Boolean,
        val bluetoothGranted: Boolean,
        val batteryFree: Boolean,
        val dndGranted: Boolean,
    )

    enum class Step(val title: String, val why: String, val allow: String) {
        NOTIFICATIONS(
            title = "Player na barra de notificações",
            why = "Para pausar, trocar de música e sincronizar a transmissão sem abrir o app, e para avisar quando seu pedido for aprovado.",
            allow = "Permitir notificações",
        ),
        BLUETOOTH(
            title = "Caixa de som Bluetooth",
            why = "Para mostrar e usar a caixa de som conectada ao aparelho.",
            allow = "Permitir Bluetooth",
        ),
        BATTERY(
            title = "Rádio sempre no ar",
            why = "Para o Android não pausar a música quando a tela apagar. Toque em Permitir na janela do Android.",
            allow = "Abrir configuração",
        ),
        DND(
            title = "Silenciar outros avisos",
            why = "Para ligações e notificações de outros apps não interromperem a música do seu estabelecimento. Opcional.",
            allow = "Abrir configuração",
        ),
    }

    /** True quando o passo é pedido por diálogo de permissão em runtime. */
    fun isRuntimePrompt(step: Step): Boolean =
        step == Step.NOTIFICATIONS || step == Step.BLUETOOTH

    /** Todos os passos são obrigatórios, exceto o DND. */
    fun required(step: Step): Boolean = step != Step.DND

    /**
     * Steps come out in declaration order. An empty list means nothing is pending.
     */
    fun pending(s: State): List<Step> = buildList {
        // The runtime notification permission exists only from API 33, so it is never listed below
        // that.
        if (s.sdk >= 33 && !s.notificationsGranted) add(Step.NOTIFICATIONS)
        // Runtime Bluetooth permission starts at API 31, so older devices never get this step.
        if (s.sdk >= 31 && !s.bluetoothGranted) add(Step.BLUETOOTH)
        // Checked on every SDK level.
        if (!s.batteryFree) add(Step.BATTERY)
        // Listed only on devices with telephony. It stays optional, since required() excludes DND.
        if (s.hasTelephony && !s.dndGranted) add(Step.DND)
    }
}

package com.lorvinex.gestoraudio.ui.account

import com.lorvinex.gestoraudio.R

/** Abas da área da conta, com rótulo e ícone. */
enum class AccountTab(val label: String, val iconRes: Int) {
    /**
     * Declaration order fixes each tab's ordinal and the order of entries.
     */
    Store("Loja", R.drawable.ic_mrc_box),
    Activate("Ativar player", R.drawable.ic_mrc_play),
    Players("Meus players", R.drawable.ic_mrc_playlist),
}

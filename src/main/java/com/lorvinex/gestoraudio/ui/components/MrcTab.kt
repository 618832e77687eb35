/*
 * Bottom-navigation tabs, each pairing a displayed label with a drawable icon resource.
 */
package com.lorvinex.gestoraudio.ui.components

import com.lorvinex.gestoraudio.R

/** Abas da navegação inferior. */
enum class MrcTab(val label: String, val iconRes: Int) {
    Inicio("Início", R.drawable.ic_mrc_home),
    Programacao("Programação", R.drawable.ic_mrc_calendar),
    /**
     * Its label, Anúncios, does not match the constant name.
     */
    Biblioteca("Anúncios", R.drawable.ic_mrc_megaphone),
    Ajustes("Opções", R.drawable.ic_mrc_sliders),
}

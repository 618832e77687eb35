package com.lorvinex.gestoraudio.core.prefs

/** Textos canônicos da seção “trocar a playlist sozinho” da tela Cadastro.
 *  Mantidos em um lugar só para evitar variação por tela. */
object RotationCopy {
    const val TITLE = "Trocar a playlist sozinho"
    /**
     * OFF_NOTE and ON_NOTE describe the two states of the same switch, so change them together.
     */
    const val OFF_NOTE = "Desligado. A playlist só muda quando você escolher."
    const val ON_NOTE = "Ligado. A primeira troca é amanhã; hoje nada muda."
    /**
     * The trailing space in the first piece separates the joined sentences.
     */
    const val SUBTITLE = "Durante a semana, a playlist muda uma vez por dia, " +
        "dando preferência aos estilos que você escolheu no cadastro."

    /** Linha com os estilos salvos. Vazio quando não há estilos; quem chama
     *  decide se renderiza ou não. */
    fun styles(favorites: List<String>): String =
        if (favorites.isEmpty()) "" else "Seus estilos: " + favorites.joinToString(", ")
}

package com.lorvinex.gestoraudio.core.playlist

/**
 * Lógica pura de estado e textos da tela de playlists.
 */
object PlaylistScreenLogic {

    /** O rodízio só existe com pelo menos 2 playlists marcadas. */
    const val MIN_ROTATION = 2

    /** Intervalos padrão do rodízio, usados quando o servidor não envia nenhum válido. */
    val DEFAULT_INTERVALS = listOf(
        RotationInterval("1h", "1 hora"),
        RotationInterval("2h", "2 horas"),
        RotationInterval("4h", "4 horas"),
        RotationInterval("day", "Todo dia"),
    )

    /** Intervalos para o seletor: os do servidor (filtrados) ou os padrão. */
    fun intervals(fromServer: List<RotationInterval>): List<RotationInterval> =
        fromServer.filter { it.key.isNotBlank() && it.label.isNotBlank() }
            .ifEmpty { DEFAULT_INTERVALS }

    /** Rótulo do intervalo salvo; chave desconhecida jamais vira string crua na tela. */
    fun intervalLabel(key: String, options: List<RotationInterval>): String =
        options.firstOrNull { it.key == key }?.label ?: "Todo dia"

    /** Texto da contagem de faixas de uma playlist. */
    fun trackLine(trackCount: Int, playable: Boolean): String = when {
        // Unplayable wins, so trackCount is ignored even when it is positive.
        !playable -> "Sem músicas prontas"
        // Only exactly 1 is singular; 0 gives "0 faixas".
        trackCount == 1 -> "1 faixa"
        else -> "$trackCount faixas"
    }

    /** Trocar exige uma seleção diferente da playlist atual. */
    fun manualCanApply(selectedId: Long?, currentId: Long?): Boolean =
        selectedId != null && selectedId != currentId

    /** O botão diz a troca direto, sem confirmação por texto. */
    fun manualButton(selectedName: String?, changed: Boolean, scope: ApplyScope, done: Boolean): String =
        when {
            // A pending change outranks done. A change with a null name falls through to done or
            // the prompt.
            changed && selectedName != null ->
                "Usar $selectedName" + if (scope == ApplyScope.TODAY) " hoje" else " sempre"
            done -> "Playlist trocada"
            else -> "Escolha uma playlist"
        }

    /** Nota que explica o escopo da troca. */
    fun manualNote(scope: ApplyScope, done: Boolean): String = when {
        // Done outranks scope, so after applying, the note no longer depends on scope.
        done -> "Pronto. A nova playlist começa na próxima música."
        scope == ApplyScope.TODAY -> "A troca vale só por hoje. Amanhã volta a playlist de sempre."
        else -> "A troca vale a partir de agora, todos os dias."
    }

    /** O rodízio só pode ser salvo com o mínimo de playlists e alguma mudança. */
    fun autoCanSave(marked: Int, changed: Boolean): Boolean =
        marked >= MIN_ROTATION && changed

    /** Abaixo do mínimo o botão diz o que falta, em vez de um erro seco. */
    fun autoButton(marked: Int, changed: Boolean): String = when {
        // This wins even when changed, in line with autoCanSave; 1 marked gives "Marque ao menos 2
        // playlists".
        marked < MIN_ROTATION -> "Marque ao menos $MIN_ROTATION playlists"
        !changed -> "Rodízio salvo"
        else -> "Salvar rodízio ($marked playlists)"
    }

    /** Nota que explica a troca automática no intervalo escolhido. */
    fun autoNote(intervalLabel: String, saved: Boolean): String = when {
        saved -> "Pronto. A playlist vai trocar sozinha."
        else -> "A playlist muda sozinha entre as marcadas, a cada ${intervalLabel.lowercase()}."
    }
}

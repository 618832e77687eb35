package com.lorvinex.gestoraudio.core.playback.volume

/**
 * Categoria de conteúdo derivada do `type`; tipo ausente ou desconhecido
 * vira MUSIC.
 */
enum class ContentCategory {
    MUSIC, INSERTION, JINGLE, SPECIAL;

    companion object {
        /**
         * Input is trimmed and lowercased, so " Jingle " maps to JINGLE; null, blank and unknown
         * types become MUSIC.
         */
        fun fromType(type: String?): ContentCategory = when (type?.trim()?.lowercase()) {
            "promotion" -> INSERTION
            "campaign" -> INSERTION
            "announcement" -> INSERTION
            "narration" -> INSERTION
            "jingle" -> JINGLE
            "institutional" -> SPECIAL
            else -> MUSIC
        }
    }
}

/*
 * Turns a notification's screen key into the screen it opens.
 */
package com.lorvinex.gestoraudio.core.notify

/** A tela que cada aviso abre. */
enum class NotifyOpens {
    HOME, TRACKING, REVIEW, SCHEDULE;

    companion object {
        /**
         * Matching is exact, so null, unknown or differently cased keys give HOME.
         */
        fun from(key: String?): NotifyOpens = when (key) {
            "tracking" -> TRACKING
            "review" -> REVIEW
            "schedule" -> SCHEDULE
            else -> HOME
        }
    }
}

package com.lorvinex.gestoraudio.core.notify

/** Prioridade de exibição de um aviso. */
enum class NotifyPriority { HIGH, DEFAULT, LOW }

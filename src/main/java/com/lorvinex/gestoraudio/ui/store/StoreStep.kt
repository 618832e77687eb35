package com.lorvinex.gestoraudio.ui.store

/** Purchase wizard step. */
enum class StoreStep { FORM, CONFIRM, SENDING, RESULT }

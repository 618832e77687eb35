package com.lorvinex.gestoraudio.ui.store

/** Store tab selector. */
enum class StoreTab { RECOMMENDED, OTHERS, HISTORY }

package com.lorvinex.gestoraudio.ui.store

/** Cart wizard step: select → form → confirm → sending → result. */
enum class CartStep { SELECT, FORM, CONFIRM, SENDING, RESULT }

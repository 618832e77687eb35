/*
 * Declares the four values a Sheet can hold, with None first.
 */
package com.lorvinex.gestoraudio.ui.settings

enum class Sheet { None, Support, Disconnect, Launcher }

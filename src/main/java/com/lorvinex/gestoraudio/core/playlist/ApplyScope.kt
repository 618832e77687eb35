/*
 * Scope of a manual switch: TODAY for today only, ALWAYS for every day.
 */
package com.lorvinex.gestoraudio.core.playlist

enum class ApplyScope {
    TODAY,
    ALWAYS,
}

/*
 * Generic query outcome whose covariant T lets Failed and Offline, typed Nothing, fit any
 * StoreQuery.
 */
package com.lorvinex.gestoraudio.domain.repository

sealed interface StoreQuery<out T> {
    data class Ok<T>(val value: T) : StoreQuery<T>
    data class Failed(val message: String) : StoreQuery<Nothing>
    object Offline : StoreQuery<Nothing>
}

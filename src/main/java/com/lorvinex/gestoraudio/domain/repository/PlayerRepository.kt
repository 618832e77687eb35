/*
 * Suspending contract for activating a player by code, optionally into an account, or starting a
 * free trial.
 */
package com.lorvinex.gestoraudio.domain.repository

interface PlayerRepository {
    suspend fun activatePlayer(activationCode: String, osInfo: String): Result<Unit>
    suspend fun activatePlayerInAccount(activationCode: String, osInfo: String): Result<Unit>
    suspend fun startFreeTrial(osInfo: String): Result<Unit>
}

/*
 * Holds in one immutable value all the home screen shows: current and next track, sync and
 * schedule status, playback, volume levels, skip availability and an operational lock. Defaults
 * describe the state before any programming arrives: a waiting title, empty labels, online true,
 * volumes at 100, silence mode OFF and unlocked.
 */
package com.lorvinex.gestoraudio.ui.home

import com.lorvinex.gestoraudio.core.device.ExternalSilencePolicy
import com.lorvinex.gestoraudio.core.sync.SyncState

/**
 * Every property has a default, so HomeUiState() builds the initial screen. The generated copy()
 * changes only the named fields, and equals compares every property.
 */
data class HomeUiState(
    val currentTitle: String = "Aguardando programação…",
    /** Categoria da faixa atual. */
    val currentType: String = "",
    val currentArtist: String = "",
    val nextTitle: String = "—",
    val nextArtist: String = "",
    val nextType: String = "",
    val isPlaying: Boolean = false,
    val isOnline: Boolean = true,
    val lastSyncAt: Long = 0L,
    val nextSyncAt: Long = 0L,
    val clientName: String = "",
    val playerLabel: String = "",
    val playlistLabel: String = "",
    val hasMedia: Boolean = false,
    val hasSchedule: Boolean = false,
    /** Fora do horário de funcionamento. */
    val closedNow: Boolean = false,
    val opensAt: String = "",
    val syncState: SyncState = SyncState.Idle,
    val canSkip: Boolean = false,
    val skipBusy: Boolean = false,
    val skipHint: String = "",
    /** Faixa atual é comercial. */
    val isCommercial: Boolean = false,
    val playerCode: String = "",
    // ---- Áudio ----
    val volumePercent: Int = 100,
    val userMusicPercent: Int = 100,
    val userAdsPercent: Int = 100,
    val paused: Boolean = false,
    val silenceMode: ExternalSilencePolicy.Mode = ExternalSilencePolicy.Mode.OFF,
    /** Nome do próximo comercial (exibição). */
    val nextAdTitle: String = "",
    val insertionInterval: Int = 3,
    /** Aviso de mudança do intervalo de inserção. */
    val intervalNotice: String = "",
    // ---- Bloqueio operacional ----
    val locked: Boolean = false,
    val lockTitle: String = "",
    val lockMessage: String = "",
)

/*
 * Builds the schedule screen state by combining playable items from the DAO, the last sync time, a
 * five-second ticker and local pending, message and refresh state into one ScheduleUi stream. Each
 * emission maps items to TimelineRow, reads the current and playing item from settings.nowPlaying
 * and asks ProgrammingTimeline to lay them out. play() sends one command at a time through
 * PlayerCommandClient. When its callback returns, it bumps refresh so the timeline rebuilds.
 */
package com.lorvinex.gestoraudio.ui.schedule

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvinex.gestoraudio.core.database.dao.PlayerDao
import com.lorvinex.gestoraudio.core.playback.PlayerCommandClient
import com.lorvinex.gestoraudio.core.schedule.OperatingHours
import com.lorvinex.gestoraudio.core.schedule.ProgrammingTimeline
import com.lorvinex.gestoraudio.core.schedule.TimelineEntry
import com.lorvinex.gestoraudio.core.schedule.TimelineRow
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class ScheduleViewModel @Inject constructor(
    @ApplicationContext context: Context,
    dao: PlayerDao,
    private val settings: SettingsStore,
) : ViewModel() {

    /**
     * Emits every five seconds so the combine recomputes even when no data changes, which keeps
     * the timeline built against fresh nowPlaying values.
     */
    private val ticker = flow {
        while (true) { emit(Unit); delay(5_000) }
    }

    private val commands = PlayerCommandClient(context)
    private val pending = MutableStateFlow<Long?>(null)
    private val message = MutableStateFlow("")
    /**
     * The value itself is ignored in the combine; incrementing it only forces a new emission.
     */
    private val refresh = MutableStateFlow(0)

    val ui: StateFlow<ScheduleUi> = combine(
        dao.observePlayable(),
        settings.lastSyncAt,
        ticker,
        combine(pending, message, refresh) { p, m, _ -> p to m },
    ) { playable, lastSync, _, local ->
        val np = settings.nowPlaying
        val items = playable.map {
            TimelineRow(
                id = it.scheduleItemId,
                title = it.name,
                type = it.type,
                durationSec = it.durationSec,
                artist = it.artist,
            )
        }
        // currentId is null when there is no nowPlaying or the item is closed; playingAt is set
        // only while playing, so a paused item keeps its id but has no start time.
        val currentId = np?.takeIf { !it.closed }?.scheduleItemId
        val playingAt = np?.takeIf { it.playing }?.startedAtMs
        val timeline = ProgrammingTimeline.build(items, currentId, playingAt)
        // A lastSync of zero or less shows "--:--", and a blank playlist name shows a dash.
        ScheduleUi(
            loaded = true,
            pendingId = local.first,
            message = local.second,
            hours = OperatingHours.summary(settings.operatingHours()),
            playlist = settings.playlistName.ifBlank { "—" },
            lastSync = if (lastSync > 0) hhmm(lastSync) else "--:--",
            entries = timeline,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ScheduleUi())

    private fun hhmm(ms: Long): String =
        SimpleDateFormat("HH:mm", Locale("pt", "BR")).format(Date(ms))

    /**
     * Toca uma faixa específica. Uma ação por vez; itens ao vivo ou que não são
     * música são ignorados.
     */
    fun play(entry: TimelineEntry) {
        // A non-null pending means a command is in flight; further taps are dropped, not queued.
        if (pending.value != null) return
        if (entry.live || !ProgrammingTimeline.isMusic(entry.type)) return
        pending.value = entry.id
        showMessage("")

        // The callback clears pending first and shows the result message, then waits 700 ms before
        // bumping refresh so ui rebuilds with whatever nowPlaying holds by then.
        commands.playItem(entry.id.toString()) { result ->
            pending.value = null
            showMessage(result.userMessage.orEmpty())
            viewModelScope.launch {
                delay(700)
                refresh.value += 1
            }
        }
    }

    private var messageJob: Job? = null
    private fun showMessage(text: String) {
        // Cancelling the earlier timer stops it from clearing a newer message; empty text clears
        // at once with no timer.
        messageJob?.cancel()
        message.value = text
        if (text.isNotEmpty()) {
            messageJob = viewModelScope.launch {
                delay(5_000)
                message.value = ""
            }
        }
    }

    override fun onCleared() {
        commands.release()
        super.onCleared()
    }
}

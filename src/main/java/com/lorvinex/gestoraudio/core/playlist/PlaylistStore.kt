/*
 * Keeps the playlist catalog, the confirmed selection and the pending selection as JSON in
 * SharedPreferences and mirrors them into a StateFlow. Every save goes through update, which
 * applies the edit and then rebuilds the whole snapshot from prefs under one lock, so the flow
 * always matches what was just stored. Until bindOwner or a save runs, the flow holds an empty
 * default snapshot. bindOwner wipes data stored for a different owner before loading.
 */
package com.lorvinex.gestoraudio.core.playlist

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import java.lang.reflect.Type
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Persistencia de catálogo + confirmada + pending en SharedPreferences,
 * y un StateFlow con el estado vigente.
 */
@Singleton
class PlaylistStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    private companion object {
        private const val KEY_CATALOG = "catalog"
        private const val KEY_CATALOG_AT = "catalog_at"
        private const val KEY_CONFIRMED = "confirmed"
        private const val KEY_PENDING = "pending"
        /** Dueño de lo persistido. */
        private const val KEY_OWNER = "owner"
    }

    private val prefs = context.getSharedPreferences("gestor_audio_playlists", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val lock = Any()

    private val _snapshot = MutableStateFlow(PlaylistSnapshot())
    val snapshot: StateFlow<PlaylistSnapshot> = _snapshot.asStateFlow()

    /**
     * Enlaza el estado a un dueño. Si lo persistido fue escrito por OTRO
     * dueño, se borra el prefs completo antes de cargar. Idempotente:
     * relanzar con el mismo dueño no toca nada.
     */
    fun bindOwner(owner: String) {
        synchronized(lock) {
            val stored = prefs.getString(KEY_OWNER, "").orEmpty()
            if (stored != owner) {
                // Clearing and writing the new owner happen in one edit, so the old owner's
                // catalog and selections never survive a switch; apply updates the in-memory prefs
                // at once, so read below already sees the cleared state.
                prefs.edit().clear().putString(KEY_OWNER, owner).apply()
            }
            _snapshot.value = read()
        }
    }

    val current: PlaylistSnapshot
        get() = _snapshot.value

    fun saveCatalog(items: List<PlaylistInfo>, atMs: Long) = update {
        prefs.edit()
            .putString(KEY_CATALOG, gson.toJson(items))
            .putLong(KEY_CATALOG_AT, atMs)
            .apply()
    }

    fun saveConfirmed(selection: SelectionInfo) = update {
        prefs.edit().putString(KEY_CONFIRMED, gson.toJson(selection)).apply()
    }

    fun savePending(pending: PendingSelection) = update {
        prefs.edit().putString(KEY_PENDING, gson.toJson(pending)).apply()
    }

    fun clearPending() = update {
        prefs.edit().remove(KEY_PENDING).apply()
    }

    private fun update(write: () -> Unit) {
        synchronized(lock) {
            write()
            // Rebuilding from prefs instead of patching the old snapshot keeps the flow equal to
            // the stored content, including fields this write did not touch.
            _snapshot.value = read()
        }
    }

    private fun read(): PlaylistSnapshot {
        // The TypeToken keeps the element type of the generic List, so Gson builds PlaylistInfo
        // objects instead of generic maps.
        val catalogType = object : TypeToken<List<PlaylistInfo>>() {}.type
        return PlaylistSnapshot(
            catalog = parse<List<PlaylistInfo>>(KEY_CATALOG, catalogType) ?: emptyList(),
            catalogAtMs = prefs.getLong(KEY_CATALOG_AT, 0L),
            confirmed = parse(KEY_CONFIRMED, SelectionInfo::class.java),
            pending = parse(KEY_PENDING, PendingSelection::class.java),
        )
    }

    private fun <T> parse(key: String, type: Type): T? {
        val json = prefs.getString(key, null) ?: return null
        return try {
            // Malformed JSON falls to the catch and yields null, so read reports the field as
            // absent, or an empty catalog.
            gson.fromJson<T>(json, type)
        } catch (_: Exception) {
            // Blob corrupto → se marca ausente, no crashea.
            null
        }
    }
}

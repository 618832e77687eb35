/*
 * Keeps at most one StoreDraft per product id as Gson JSON in private SharedPreferences, keyed
 * "draft_<id>"; save overwrites that entry, get parses it back and clear deletes it.
 */
package com.lorvinex.gestoraudio.core.store

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Persiste o rascunho por produto em SharedPreferences. */
@Singleton
class StoreDraftStore @Inject constructor(@ApplicationContext context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("gestor_audio_store_drafts", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * JSON that fails to parse yields null, the same as a missing draft.
     */
    fun get(productId: Long): StoreDraft? = try {
        prefs.getString(key(productId), null)?.let { gson.fromJson(it, StoreDraft::class.java) }
    } catch (e: Exception) {
        null
    }

    fun save(draft: StoreDraft) {
        // apply() commits to memory at once and writes to disk in the background.
        prefs.edit().putString(key(draft.productId), gson.toJson(draft)).apply()
    }

    fun clear(productId: Long) {
        prefs.edit().remove(key(productId)).apply()
    }

    private fun key(productId: Long) = "draft_$productId"
}

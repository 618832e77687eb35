/*
 * Keeps the insertion catalog as one Gson JSON string under a single key in a private
 * SharedPreferences file: save overwrites it, load parses it back and clear deletes it.
 */
package com.lorvinex.gestoraudio.core.insertion

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Implementação real do armazenamento do cache persistindo o JSON no SharedPreferences do Android. */
class SharedPrefsInsertionCache(context: Context, private val gson: Gson = Gson()) :
    InsertionCacheStorage {
    private val prefs = context.getSharedPreferences("gestor_audio_insertions", Context.MODE_PRIVATE)

    /**
     * A missing key and any read or parse exception both return null, so corrupt JSON acts like no
     * cache at all.
     */
    override fun load(): CachedInsertionList? = try {
        val json = prefs.getString(KEY, null) ?: return null
        val type = object : TypeToken<CachedInsertionList>() {}.type
        gson.fromJson<CachedInsertionList>(json, type)
    } catch (e: Exception) { null }

    override fun save(list: CachedInsertionList) {
        prefs.edit().putString(KEY, gson.toJson(list)).apply()
    }

    override fun clear() {
        prefs.edit().remove(KEY).apply()
    }

    private companion object { const val KEY = "catalog" }
}

package com.lorvinex.gestoraudio.core.insertion

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Offline-first catalog of the player's manual insertions.
 *
 * [loadCached] paints the persisted snapshot for the current player scope, [refresh] replaces it
 * with the remote list, and local edits (upsert/forget) write through to the cache.
 * A cached snapshot saved for a different player scope is discarded.
 */
class InsertionRepository(
    private val remote: InsertionRemote,
    private val storage: InsertionCacheStorage,
    private val files: InsertionFiles,
    private val playerScope: () -> Long,
    private val nowMs: () -> Long = { System.currentTimeMillis() },
) : InsertionCatalog {

    // Serialises loadCached/refresh; [memLock] guards [items] and [loadedScope].
    private val lock = Mutex()
    private val memLock = Any()
    private var items: List<InsertionItem> = emptyList()
    private var loadedScope: Long? = null

    private val _state = MutableStateFlow(InsertionListState())
    val state: StateFlow<InsertionListState> = _state.asStateFlow()

    /** While this returns true, [refresh] does not prune local files. */
    @Volatile
    var isExecutionActive: () -> Boolean = { false }

    /** Paints the persisted snapshot without a network call. */
    suspend fun loadCached() = lock.withLock {
        val cached = readScopedCache()
        // An empty or mismatched cache leaves the current state untouched.
        if (cached.isNotEmpty()) {
            publish(cached, ListStatus.Ready(fromCache = true, offline = false))
        }
    }

    /** Replaces the cache with the remote list, keeping the cached rows when the fetch fails. */
    suspend fun refresh(): Unit = lock.withLock {
        // Read before fetching so a failed fetch can fall back to these rows; this also resets
        // items to the stored snapshot.
        val current = readScopedCache()
        // Loading is shown only when nothing is on screen, so existing rows stay visible during a
        // refresh.
        if (_state.value.rows.isEmpty()) {
            _state.value = _state.value.copy(status = ListStatus.Loading)
        }
        when (val result = remote.fetchList()) {
            is RemoteResult.Ok -> {
                val fresh = result.value
                    .filter { it.isWellFormed() }
                    .distinctBy { it.id }
                // Memory is updated before saving, so cached(), upsert() and forget() see the
                // fresh list without reloading storage.
                synchronized(memLock) {
                    items = fresh
                    loadedScope = playerScope()
                }
                storage.save(CachedInsertionList(playerScope(), nowMs(), fresh))
                publish(fresh, ListStatus.Ready(fromCache = false, offline = false))
                // Files are pruned only when no execution is running; every hash in the fresh list
                // is kept.
                if (!isExecutionActive()) {
                    files.pruneExcept(fresh.map { it.normalizedHash() }.toSet())
                }
            }
            is RemoteResult.RateLimited ->
                keepOrError(current, "Muitas atualizações seguidas. Aguarde um instante.", offline = false)
            is RemoteResult.Unsupported ->
                keepOrError(
                    current,
                    "O servidor ainda não oferece inserções manuais. Atualize o plugin Gestor Áudio.",
                    offline = true,
                )
            is RemoteResult.NotFound,
            is RemoteResult.Unreachable,
            is RemoteResult.Unavailable ->
                keepOrError(current, "Sem conexão com o servidor.", offline = true)
        }
    }

    // -- Local edits -------------------------------------------------------------------------------

    /** Cached copy of one insertion by id. Thread-safe, no network I/O. */
    override fun cached(id: Long): InsertionItem? {
        ensureLoaded()
        synchronized(memLock) {
            return items.firstOrNull { it.id == id }
        }
    }

    /** Adds or replaces one insertion in the cache. Malformed items are ignored. */
    override fun upsert(item: InsertionItem) {
        if (!item.isWellFormed()) return
        ensureLoaded()
        val snapshot: List<InsertionItem>
        synchronized(memLock) {
            val i = items.indexOfFirst { it.id == item.id }
            // A known id is replaced in place, keeping its position, and a new id is appended.
            items = if (i >= 0) items.toMutableList().also { it[i] = item } else items + item
            snapshot = items
        }
        // The save uses the snapshot taken under memLock, so it does not hold the lock during
        // storage I/O.
        storage.save(CachedInsertionList(playerScope(), nowMs(), snapshot))
    }

    /** Drops a deleted insertion from the cache and the rendered rows. */
    override fun forget(id: Long) {
        ensureLoaded()
        val snapshot: List<InsertionItem>
        synchronized(memLock) {
            items = items.filterNot { it.id == id }
            snapshot = items
        }
        storage.save(CachedInsertionList(playerScope(), nowMs(), snapshot))
        _state.value = _state.value.copy(rows = _state.value.rows.filterNot { it.item.id == id })
    }

    // -- Internals -------------------------------------------------------------------------------

    private suspend fun keepOrError(current: List<InsertionItem>, message: String, offline: Boolean) {
        // With no cached rows the error replaces the state, leaving rows empty.
        if (current.isNotEmpty()) {
            publish(current, ListStatus.Ready(fromCache = true, offline = offline))
        } else {
            _state.value = InsertionListState(rows = emptyList(), status = ListStatus.Error(message))
        }
    }

    private suspend fun publish(list: List<InsertionItem>, status: ListStatus) {
        val rows = list.map { item ->
            val file = if (files.isLocal(item)) FileAvailability.LOCAL else FileAvailability.NEEDS_DOWNLOAD
            InsertionRow(item = item, availability = file)
        }
        _state.value = InsertionListState(rows = rows, status = status)
    }

    private fun readScopedCache(): List<InsertionItem> {
        val scope = playerScope()
        val cached = storage.load()
        // A snapshot from another player scope is deleted, and loadedScope is still set so
        // ensureLoaded() does not read storage again.
        if (cached != null && cached.playerScope != scope) {
            storage.clear()
            synchronized(memLock) {
                items = emptyList()
                loadedScope = scope
            }
            return emptyList()
        }
        val list = cached?.items?.filter { it.isWellFormed() } ?: emptyList()
        synchronized(memLock) {
            items = list
            loadedScope = scope
        }
        return list
    }

    private fun ensureLoaded() {
        val scope = playerScope()
        // Only the scope check holds memLock; the load runs outside it because upsert and forget
        // do not take the Mutex.
        val needsLoad = synchronized(memLock) { loadedScope != scope }
        if (needsLoad) readScopedCache()
    }
}

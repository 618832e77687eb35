/*
 * Groups sync timing, storage and retry limits. The default heartbeat appears twice, as 300_000 ms
 * and 300 s, so both must change together.
 */
package com.lorvinex.gestoraudio.core.sync

object SyncConstants {

    const val NOW_PLAYING_MIN_INTERVAL_MS = 30_000L

    const val DEFAULT_HEARTBEAT_INTERVAL_MS = 5 * 60 * 1000L

    const val DEFAULT_HEARTBEAT_INTERVAL_SEC = 300

    const val MIN_HEARTBEAT_INTERVAL_SEC = 60

    const val MAX_HEARTBEAT_INTERVAL_SEC = 3_600

    const val SYNC_BACKOFF_SEC = 30L

    /**
     * 50 MiB.
     */
    const val MIN_FREE_BYTES = 50L * 1024 * 1024

    /**
     * 64 KiB.
     */
    const val IO_BUFFER_SIZE = 64 * 1024

    const val WORKMANAGER_PERIODIC_MINUTES = 15L

    const val MAX_DOWNLOAD_RETRIES = 3
}

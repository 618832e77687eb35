/*
 * Possible states of a media row, kept in MediaEntity.status.
 */
package com.lorvinex.gestoraudio.core.database.entity

enum class MediaStatus {
    PENDING,
    DOWNLOADING,
    READY,
    CORRUPTED
}

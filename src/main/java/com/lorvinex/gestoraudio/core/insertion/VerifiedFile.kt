/*
 * Pairs a file path with its size in bytes.
 */
package com.lorvinex.gestoraudio.core.insertion

data class VerifiedFile(val path: String, val sizeBytes: Long)

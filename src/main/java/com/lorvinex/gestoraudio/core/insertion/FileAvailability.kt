package com.lorvinex.gestoraudio.core.insertion

/** Disponibilidade local do áudio. */
enum class FileAvailability { LOCAL, NEEDS_DOWNLOAD }

package com.lorvinex.gestoraudio.core.storage

/** Não há espaço livre para gravar o arquivo e ainda deixar a margem mínima. */
class InsufficientStorageException(message: String) : Exception(message)

package com.lorvinex.gestoraudio.core.insertion

import com.lorvinex.gestoraudio.core.monitoring.AppLogger

/**
 * Sink de produção do Android: encaminha cada evento de insercão para o
 * `AppLogger`, com a tag `insertion`, a mensagem codificada pelo
 * [InsertionLogCodec], o status do evento e o id da mídia.
 */
class AppLoggerInsertionSink(private val logger: AppLogger) :
    InsertionEventSink {
    override fun emit(event: InsertionEvent) {
        // One entry per event under the "insertion" tag. Status and media id are passed alongside
        // the encoded message.
        logger.log(
            "insertion",
            InsertionLogCodec.encode(event),
            event.status(),
            event.mediaId,
        )
    }
}

package com.lorvinex.gestoraudio.data.models.network

/** `data` da gravação do intervalo; só o status HTTP é lido. */
class SetIntervalData

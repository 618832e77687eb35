package com.lorvinex.gestoraudio.core.insertion

/**
 * Estado de acceso a la lista de inserciones.
 *
 *  - [Idle]: todavía no se ha pedido la lista.
 *  - [Loading]: la lista se está cargando.
 *  - [Ready]: hay una lista usable; [Ready.fromCache] indica si viene de la
 *    caché y [Ready.offline] si se está trabajando sin conexión.
 *  - [Error]: no se pudo obtener la lista; [Error.message] describe el motivo.
 *
 * Es un valor simple, sin objetos de red ni de UI.
 */
sealed class ListStatus {
    object Idle : ListStatus()
    object Loading : ListStatus()
    /**
     * Both flags are independent: a cached list may be used online or offline, and each
     * combination is a distinct Ready value.
     */
    data class Ready(val fromCache: Boolean, val offline: Boolean) : ListStatus()
    data class Error(val message: String) : ListStatus()
}

package com.lorvinex.gestoraudio.core.device

/**
 * Lógica pura de Bluetooth (merge conectados/emparejados + resumen),
 * SIN dependencias de Android para poder probarla en la JVM.
 */
object BluetoothLogic {

    const val MAX_ROWS = 8

    data class Row(val name: String, val connected: Boolean)

    /** Une dispositivos conectados (primero) y emparejados, sin duplicados (por nombre). */
    fun merge(connected: List<String?>, paired: List<String?>): List<Row> {
        /**
         * Insertion order keeps connected devices first. Keys are lowercased, so duplicates match
         * regardless of case, and putIfAbsent lets the connected entry and its first spelling win.
         * Example: connected ["Buds "] and paired ["buds", "Car"] give [Buds/true, Car/false].
         */
        val map = LinkedHashMap<String, Row>()
        connected.forEach { n ->
            val name = n?.trim().orEmpty()
            if (name.isNotEmpty()) map.putIfAbsent(name.lowercase(), Row(name, true))
        }
        paired.forEach { n ->
            val name = n?.trim().orEmpty()
            if (name.isNotEmpty()) map.putIfAbsent(name.lowercase(), Row(name, false))
        }
        /**
         * The cap applies after merging, so paired devices are the ones cut.
         */
        return map.values.take(MAX_ROWS)
    }

    /** Alguna salida Bluetooth de audio está conectada. */
    fun anyConnected(rows: List<Row>): Boolean = rows.any { it.connected }

    /** contentDescription del indicador. */
    fun contentDescription(connected: Boolean): String =
        if (connected) "Bluetooth: conectado" else "Bluetooth: desconectado"
}

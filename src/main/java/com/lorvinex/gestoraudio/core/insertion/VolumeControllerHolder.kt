package com.lorvinex.gestoraudio.core.insertion

import com.lorvinex.gestoraudio.core.playback.volume.InsertionLeasePort

/** Guarda o controlador de volume atual das inserções; null enquanto nenhum estiver instalado. */
class VolumeControllerHolder { @Volatile var controller: InsertionLeasePort? = null }

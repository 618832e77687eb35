package com.lorvinex.gestoraudio.domain.usecase

import com.lorvinex.gestoraudio.data.models.network.ScheduleItemDto

// Items without a type count as music
internal val musicItemFilter: (ScheduleItemDto) -> Boolean = { (it.type ?: "music") == "music" }

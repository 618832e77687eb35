package com.lorvinex.gestoraudio.ui.schedule

/** Lazy list items carry no content type. */
internal val NullContentType: (Any?) -> Any? = { null }

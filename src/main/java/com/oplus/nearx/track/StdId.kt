package com.oplus.nearx.track

data class StdId(val ouid: String? = null, val duid: String? = null)

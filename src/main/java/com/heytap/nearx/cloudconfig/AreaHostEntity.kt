package com.heytap.nearx.cloudconfig

data class AreaHostEntity(val tag: String = "", val host: String = "")

package com.oplus.nearx.track.internal.common

object EventNetType {
    const val NET_TYPE_ALL_NET = 0
    const val NET_TYPE_WIFI = 1
}

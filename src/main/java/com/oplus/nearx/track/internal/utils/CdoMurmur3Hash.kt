/*
 * Maps a duid to a bucket from 0 to 99999: murmur3 of its hashCode, with the remainder made
 * non-negative, or 0 on failure.
 */
package com.oplus.nearx.track.internal.utils

/**
 * @Description: murMurHash计算duid的工具类
 */
object CdoMurmur3Hash {

    private const val BUCKETS = 100000

    fun murmur3Hash(duid: String): Int {
        var hashInt = 0
        try {
            hashInt = Hashing.murmur3_32().hashInt(duid.hashCode()).asInt() % BUCKETS
        } catch (e: Exception) {
        }
        return Math.abs(hashInt)
    }

}

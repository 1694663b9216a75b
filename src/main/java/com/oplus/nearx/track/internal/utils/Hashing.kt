/*
 * Hands out one shared seed-0 Murmur3_32HashFunction, created by the holder object on first use.
 */
package com.oplus.nearx.track.internal.utils

object Hashing {
    fun murmur3_32(): Murmur3_32HashFunction {
        return Murmur3_32Holder.MURMUR3_32
    }

    private object Murmur3_32Holder {
        val MURMUR3_32 = Murmur3_32HashFunction(0)
    }
}

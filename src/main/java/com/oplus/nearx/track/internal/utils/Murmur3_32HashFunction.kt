/*
 * Hashes a single Int with a fixed seed: it mixes the input as one block, mixes that into the
 * seed, then finalizes the result.
 */
package com.oplus.nearx.track.internal.utils

/**
 * murmur3 x86 32 位哈希（只实现对单个 int 的计算）
 */
class Murmur3_32HashFunction(private val seed: Int) {

    fun hashInt(input: Int): HashCode {
        val k1 = mixK1(input)
        val h1 = mixH1(seed, k1)
        // Length 4 is the size in bytes of the single Int being hashed.
        return HashCode(fmix(h1, 4))
    }

    /**
     * Wraps the result; the same seed and input always give the same value.
     */
    class HashCode(private val hash: Int) {
        fun asInt(): Int = hash
    }

    private fun mixK1(k: Int): Int = Integer.rotateLeft(k * C1, 15) * C2

    private fun mixH1(h: Int, k1: Int): Int = Integer.rotateLeft(h xor k1, 13) * 5 + -0x19ab949c

    private fun fmix(h: Int, length: Int): Int {
        var h1 = h xor length
        h1 = h1 xor (h1 ushr 16)
        h1 *= -0x7a143595
        h1 = h1 xor (h1 ushr 13)
        h1 *= -0x3d4d51cb
        return h1 xor (h1 ushr 16)
    }

    companion object {
        private const val C1 = -0x3361d2af
        private const val C2 = 0x1b873593
    }
}

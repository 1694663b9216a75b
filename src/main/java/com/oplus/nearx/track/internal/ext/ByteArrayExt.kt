/*
 * Encrypts and decrypts byte arrays with AES, using a key string fitted to 16 bytes, and joins two
 * arrays. Encryption draws a fresh random IV and returns it hex-encoded alongside the ciphertext.
 * The caller must keep that string to decrypt, because the decrypt helpers take the IV as raw
 * bytes. Both directions return null when the cipher throws, and an empty result when the key or
 * input is empty.
 */
package com.oplus.nearx.track.internal.ext

import com.oplus.nearx.track.internal.utils.getStackMsg
import com.oplus.nearx.track.internal.utils.logger
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Returns the ciphertext paired with the hex form of the IV that was generated for it.
 */
fun ByteArray.getAESWithCBCPKCS5Padding(key: String): Pair<ByteArray, String>? {
    return getAES(key, "AES/CBC/PKCS5Padding")
}

fun ByteArray.getAES(key: String, transformation: String): Pair<ByteArray, String>? {
    // An empty key or empty data skips encryption and falls through to an empty array with an
    // empty IV string, which is distinct from the null returned on failure.
    if (key.isNotEmpty() && this.isNotEmpty()) try {
        val cipher = Cipher.getInstance(transformation)
        // The key's bytes are copied into a 16-byte array, so longer keys are truncated and
        // shorter ones zero-padded; for example, a 10-byte key leaves positions 10 to 15 as zero.
        val keyBytes = ByteArray(16)
        key.toByteArray()
            .let {
                for (i in it.indices) {
                    if (i < keyBytes.size) {
                        keyBytes[i] = it[i]
                    }
                }
            }
        val keySpec = SecretKeySpec(keyBytes, "AES")
        // A new random 16-byte IV is drawn on every call, so equal inputs encrypt to different
        // ciphertexts.
        val iv = ByteArray(16)
        //generating IV.
        SecureRandom().nextBytes(iv)
        val ivSpec = IvParameterSpec(iv)
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
        return cipher.doFinal(this) to iv.convertToHexString()
    } catch (e: Exception) {
        logger.e("TrackExt", "getAES， " + e.getStackMsg())
        return null
    }
    return ByteArray(0) to ""
}

fun ByteArray.getAESDecodeWithCTRNoPadding(key: String,iv:ByteArray?): ByteArray? {
    return getAESDecode(key, "AES/CTR/NoPadding",iv)
}

fun ByteArray.getAESDecodeWithCBCPKCS5Padding(key: String,iv:ByteArray?): ByteArray? {
    return getAESDecode(key, "AES/CBC/PKCS5Padding",iv)
}

fun ByteArray.getAESDecode(key: String, transformation: String,iv:ByteArray?): ByteArray? {
    if (key.isNotEmpty() && this.isNotEmpty()) try {
        val cipher = Cipher.getInstance(transformation)
        val keyBytes = ByteArray(16)
        key.toByteArray()
            .let {
                for (i in it.indices) {
                    if (i < keyBytes.size) {
                        keyBytes[i] = it[i]
                    }
                }
            }
        val keySpec = SecretKeySpec(keyBytes, "AES")
        // When iv is null, the 16 fitted key bytes are passed as the IV.
        val ivSpec=IvParameterSpec(iv ?: keyBytes)
        cipher.init(Cipher.DECRYPT_MODE, keySpec,ivSpec)
        return cipher.doFinal(this)
    } catch (e: Exception) {
        logger.e("TrackExt", "getAESDecode， " + e.getStackMsg())
        return null
    }

    return ByteArray(0)
}

/**
 * Returns a new array holding this array's bytes followed by those of byte; for example, sizes 3
 * and 2 give a 5-byte result.
 */
fun ByteArray.byteMerger(byte: ByteArray): ByteArray {
    val byte3 = ByteArray(this.size + byte.size)
    System.arraycopy(this, 0, byte3, 0, this.size)
    System.arraycopy(byte, 0, byte3, this.size, byte.size)
    return byte3
}

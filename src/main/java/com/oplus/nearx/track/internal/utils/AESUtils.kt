/*
 * Encrypts and decrypts strings with AES in CTR mode with no padding, turning any key string into
 * a 16-byte AES key by cutting or zero-padding its UTF-8 bytes. There are two formats: Base64 text
 * holding a fresh random IV followed by the ciphertext, and ISO-8859-1 text where each ciphertext
 * byte becomes one char and the padded key also serves as the IV. decryptAESCTRNoPadding tries the
 * Base64 format first and falls back to the ISO-8859-1 one. Each encrypt or decrypt method returns
 * the input unchanged when source or key is empty, and returns null after logging when anything
 * throws.
 */
package com.oplus.nearx.track.internal.utils

import android.util.Base64
import com.oplus.nearx.track.internal.storage.db.app.track.entity.EncryptType
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESUtils {

    private const val TAG = "AESUtils"

    private const val VERSION_CODE_BASE64_SUPPORT = 30301

    private const val KEY_ALGORITHM = "AES"
    private const val TRANSFORMATION_CTR_NO_PADDING = "AES/CTR/NoPadding"
    private val CHARSET_UTF_8: Charset = Charsets.UTF_8
    private val CHARSET_ISO_8859_1: Charset = Charsets.ISO_8859_1

    /**
     * Used both as the IV length and as the AES key length, so every key becomes exactly 16 bytes
     * (AES-128).
     */
    private const val SIZE_IV = 16


    /**
     * CTR keeps the ciphertext the same length as the input, so 5 UTF-8 bytes give 16 + 5 = 21
     * bytes, which is 28 Base64 chars.
     */
    fun encryptAESCTRNoPadding(source: String, key: String): String? {
        return encryptWithBase64(source, key, generateRandomIV())
    }

    fun decryptAESCTRNoPadding(source: String, key: String, encryptType: Int): String? {
        return decryptWithBase64(source, key, encryptType).let {
            // Null means the Base64 path threw, for example on input that is not Base64, so the
            // same text is retried as ISO-8859-1 ciphertext. An empty source also lands here and
            // comes back unchanged.
            if (it.isNullOrEmpty()) {
                return decryptWithISO8859(source, key)
            }
            return@let it
        }
    }


    /**
     * Generates a random 16-byte IV.
     */
    fun generateRandomIV(): ByteArray {
        val randomIV = ByteArray(SIZE_IV)
        // A new SecureRandom is made on each call, so each encryption gets its own IV.
        SecureRandom().nextBytes(randomIV)
        return randomIV
    }


    /**
     * ISO-8859-1 variant that uses the padded key as both key and IV.
     */
    fun encryptWithISO8859(source: String, key: String): String? {
        // Returns the input itself, not null, so callers cannot tell "not encrypted" from
        // "encrypted" by the result type.
        if (source.isNullOrEmpty() || key.isNullOrEmpty()) {
            return source
        }
        return runCatching {

            // ISO-8859-1 maps each byte 0–255 to one char and back, so ciphertext bytes survive
            // being held in a String. Source chars above U+00FF are replaced with '?' when
            // encoded.
            val toEncrypt = source.toByteArray(charset = CHARSET_ISO_8859_1)
            val cipher: Cipher = Cipher.getInstance(TRANSFORMATION_CTR_NO_PADDING)
            var rawKey = key.toByteArray(charset = Charsets.UTF_8)
            // Keys longer than 16 bytes are cut, and shorter ones are zero-filled by
            // ByteBuffer.allocate, so "abc" becomes 61 62 63 followed by 13 zero bytes. This block
            // is repeated in all four cipher methods and must stay identical for decryption to
            // work.
            if (rawKey.size > SIZE_IV) {
                rawKey = rawKey.copyOf(SIZE_IV)
            } else if (rawKey.size < SIZE_IV) {
                val buffer: ByteBuffer = ByteBuffer.allocate(SIZE_IV)
                buffer.put(rawKey)
                rawKey = buffer.array()
            }
            val keySpec = SecretKeySpec(rawKey, KEY_ALGORITHM)
            // The key bytes are also the IV, so decryptWithISO8859 can rebuild it from the key
            // alone and nothing is stored beside the ciphertext.
            val iv: IvParameterSpec = IvParameterSpec(rawKey)
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv)
            cipher.doFinal(toEncrypt).toString(charset = CHARSET_ISO_8859_1)
        }.onFailure {
            logger.d(
                TAG,
                "encryptWithISO8859: error=${it.getStackMsg()}"
            )
        }.getOrNull()
    }

    /**
     * ISO-8859-1 variant that uses the padded key as both key and IV.
     */
    fun decryptWithISO8859(source: String, key: String): String? {
        if (source.isNullOrEmpty() || key.isNullOrEmpty()) {
            return source
        }
        return runCatching {
            // Expects the exact string produced by encryptWithISO8859; each char is read back as
            // one byte.
            val toDecrypt: ByteArray = source.toByteArray(charset = CHARSET_ISO_8859_1)
            val cipher: Cipher = Cipher.getInstance(TRANSFORMATION_CTR_NO_PADDING)
            var rawKey: ByteArray = key.toByteArray(charset = Charsets.UTF_8)
            if (rawKey.size > SIZE_IV) {
                rawKey = rawKey.copyOf(SIZE_IV)
            } else if (rawKey.size < SIZE_IV) {
                val buffer: ByteBuffer = ByteBuffer.allocate(SIZE_IV)
                buffer.put(rawKey)
                rawKey = buffer.array()
            }

            val keySpec = SecretKeySpec(rawKey, KEY_ALGORITHM)
            val iv: IvParameterSpec = IvParameterSpec(rawKey)
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv)
            cipher.doFinal(toDecrypt).toString(charset = CHARSET_ISO_8859_1)
        }.onFailure {
            logger.d(
                TAG,
                "decryptWithISO8859: error=${it.getStackMsg()}"
            )
        }.getOrNull()
    }

    /**
     * iv must be 16 bytes, or cipher.init throws and null is returned.
     */
    fun encryptWithBase64(source: String, key: String, iv: ByteArray): String? {
        if (source.isNullOrEmpty() || key.isNullOrEmpty()) {
            return source
        }
        return runCatching<String> {
            var buffer: ByteBuffer
            var rawKey = key.toByteArray(charset = CHARSET_UTF_8)
            if (rawKey.size > SIZE_IV) {
                rawKey = rawKey.copyOf(SIZE_IV)
            } else if (rawKey.size < SIZE_IV) {
                buffer = ByteBuffer.allocate(SIZE_IV)
                buffer.put(rawKey)
                rawKey = buffer.array()
            }
            val keySpec = SecretKeySpec(rawKey, KEY_ALGORITHM)
            val ivParameterSpec = IvParameterSpec(iv)
            val cipher = Cipher.getInstance(TRANSFORMATION_CTR_NO_PADDING)
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec)
            // Here the plaintext is encoded as UTF-8, unlike the ISO-8859-1 path, so any Unicode
            // text round-trips.
            val encryptBytes = cipher.doFinal(source.toByteArray(charset = CHARSET_UTF_8))
            // output is IV followed by the ciphertext
            buffer = ByteBuffer.allocate(iv.size + encryptBytes.size)
            buffer.put(iv)
            buffer.put(encryptBytes)
            // NO_WRAP keeps the result on one line with no line breaks.
            Base64.encodeToString(buffer.array(), Base64.NO_WRAP)
        }.onFailure {
            logger.d(
                TAG,
                "encryptWithBase64: error=${it.getStackMsg()}"
            )
        }.getOrNull()
    }

    fun decryptWithBase64(source: String?, key: String, encryptType: Int): String? {
        if (source.isNullOrEmpty() || key.isNullOrEmpty()) {
            return source
        }
        return runCatching {
            val buffer: ByteBuffer

            var rawKey: ByteArray = key.toByteArray(charset = Charsets.UTF_8)
            if (rawKey.size > SIZE_IV) {
                rawKey = rawKey.copyOf(SIZE_IV)
            } else if (rawKey.size < SIZE_IV) {
                buffer = ByteBuffer.allocate(SIZE_IV)
                buffer.put(rawKey)
                rawKey = buffer.array()
            }
            // Decoding comes first because, with a random IV, the IV sits inside the decoded
            // bytes.
            var encryptData: ByteArray = Base64.decode(source, Base64.NO_WRAP)
            val keySpec = SecretKeySpec(rawKey, KEY_ALGORITHM)
            // random IV: the IV is prepended to the ciphertext; otherwise the key doubles as IV
            if (encryptType == EncryptType.AES_CTR_NOPADDING_WITH_RANDOM_IV) {
                rawKey = encryptData.copyOfRange(0, SIZE_IV)
                encryptData = encryptData.copyOfRange(SIZE_IV, encryptData.size)
            }
            val iv = IvParameterSpec(rawKey)
            val cipher = Cipher.getInstance(TRANSFORMATION_CTR_NO_PADDING)
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv)
            cipher.doFinal(encryptData).toString(charset = CHARSET_UTF_8)
        }.onFailure {
            logger.d(
                TAG,
                "decryptWithBase64: error=${it.getStackMsg()}"
            )
        }.getOrNull()
    }
}

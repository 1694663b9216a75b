/*
 * Runs a block on a Closeable, closing it afterwards and returning null on any throwable.
 */
package com.oplus.nearx.track.internal.ext

import java.io.Closeable

internal fun <T : Closeable?, R> T.tryUse(block: (T) -> R): R? {
    return try {
        this.use(block = block)
    } catch (e: Throwable) {
        //ignore
        null
    }
}

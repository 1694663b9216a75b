/*
 * Listener interface with a single method for reacting when obtaining the upload host succeeds.
 */
package com.oplus.nearx.track.internal.remoteconfig

internal interface RemoteConfigCallback {
    fun onGetUploadHostSuccess()
}

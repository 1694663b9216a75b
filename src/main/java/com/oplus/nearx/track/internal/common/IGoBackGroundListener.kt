/*
 * Callback contract with one method, gotoBackground, taking no arguments.
 */
package com.oplus.nearx.track.internal.common

internal interface IGoBackGroundListener {
    fun gotoBackground()
}

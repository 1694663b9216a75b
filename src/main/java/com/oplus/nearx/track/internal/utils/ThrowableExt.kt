/*
 * Renders the full stack trace, causes included, as one string.
 */
package com.oplus.nearx.track.internal.utils

import java.io.PrintWriter
import java.io.StringWriter

fun Throwable.getStackMsg(): String = StringWriter().also { printStackTrace(PrintWriter(it)) }.toString()

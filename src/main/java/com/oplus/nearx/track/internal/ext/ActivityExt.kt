/*
 * Activities implementing TrackScreen supply their own screen name and properties; other
 * activities fall back to their class name and null properties.
 */
package com.oplus.nearx.track.internal.ext

import android.app.Activity
import com.oplus.nearx.visulization_assist.TrackScreen
import com.oplus.nearx.visulization_assist.TrackSerializable

fun Activity.screenProperties(): TrackSerializable? = (this as? TrackScreen)?.screenProperties

fun Activity.name(): String = if (this is TrackScreen) this.screenName else this::class.java.name

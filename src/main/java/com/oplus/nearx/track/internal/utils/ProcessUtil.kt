/*
 * Compares the process name with the package name; a secondary process such as pkg:push gives
 * false.
 */
package com.oplus.nearx.track.internal.utils

import android.app.Application
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

object ProcessUtil {

    /**
     * 当前进程名与包名一致即为主进程
     */
    fun isMainProcess(): Boolean = Application.getProcessName() == GlobalConfigHelper.context.packageName
}

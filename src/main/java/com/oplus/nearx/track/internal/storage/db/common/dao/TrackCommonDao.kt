/*
 * Contract for saving and reading per-app configuration, custom headers and the stored app ids,
 * where the queries return null when no value is available.
 */
package com.oplus.nearx.track.internal.storage.db.common.dao

import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds

interface TrackCommonDao {

    fun saveAppConfig(appConfig: AppConfig)

    fun saveCustomHead(appConfig: AppConfig)

    fun queryAppConfig(appId: Long): AppConfig?

    fun saveAppIds(appIds: AppIds)

    fun queryAppIds(): Array<Long>?
}

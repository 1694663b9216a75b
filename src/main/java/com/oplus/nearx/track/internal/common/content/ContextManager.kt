package com.oplus.nearx.track.internal.common.content

import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDao
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDaoImpl
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDaoProviderImpl

internal object ContextManager {

    /**
     * 主进程的公共数据表，ContentProvider 也通过它读写
     */
    val localTrackCommonDao: TrackCommonDao by lazy { TrackCommonDaoImpl(GlobalConfigHelper.context) }

    private val remoteTrackCommonDao: TrackCommonDao by lazy { TrackCommonDaoProviderImpl(GlobalConfigHelper.context) }

    val trackCommonDao: TrackCommonDao
        get() = if (GlobalConfigHelper.enableTrackInCurrentProcess) localTrackCommonDao else remoteTrackCommonDao

    fun getTrackAppIdList(): Array<Long>? = trackCommonDao.queryAppIds()
}

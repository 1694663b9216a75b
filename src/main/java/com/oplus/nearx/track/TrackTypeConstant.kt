/*
 * Holds the keys and integer flags for the tracking switch, with distinct negative sentinels that
 * keep the reset, first-install and not-found states apart from open and closed.
 */
package com.oplus.nearx.track

object TrackTypeConstant {

    const val TRACK_TYPES_SYSTEM_DECIMAL = "TRACK_TYPES_SYSTEM_DECIMAL"

    /**
     * 所有用户行为收集开关
     */
    const val TRACK_TYPES_USER_DECIMAL = "TRACK_TYPES_USER_DECIMAL"

    /**
     * 	当前是否初始化控制字段
     */
    const val TRACK_TYPES_USER_HAS_INIT = "TRACK_TYPES_USER_HAS_INIT"


    /**
     * 埋点开启和关闭的标识
     */
    const val TRACK_TYPE_CLOSE = 0
    const val TRACK_TYPE_OPEN = 1

    /**
     * String counterpart of TRACK_TYPE_OPEN, for values that are held as text.
     */
    const val TRACK_TYPES_SWITCH_ON = "1"
    /**
     * 更新字段：track_type
     * 更新值设置为：-1
     */
    const val TRACK_TYPE_DEFAULT = -1
    /**
     * SP表中，首次安装默认的设置的非法值
     */
    const val TRACK_TYPE_SP_DEFAULT = -2
    /**
     * 获取track_type返回值为-3，即认为数据库中没有结果。
     */
    const val TRACK_TYPE_NOT_FOUND = -3

}

/*
 * Holds the tracking SDK's shared fixed values, grouped into nested objects inside one internal
 * interface, so callers reach them by paths such as Constants.Time.TIME_1_DAY. Most members are
 * compile-time constants: tag strings, millisecond durations, request codes, event and header
 * field names, cloud-config format codes, and record result codes and messages. UploadStrategy
 * differs because it holds runtime properties, most of whose setters are private to that object.
 * ThreeBrandBase64Code holds strings that are decoded from Base64 when that object is first
 * loaded. Apart from that one-time decoding, nothing here depends on the order of access.
 */
package com.oplus.nearx.track.internal.common

import com.oplus.nearx.track.internal.ext.base64Decode

/**
 * Serves only as a namespace: it declares no members of its own, only nested objects.
 */
internal interface Constants {

    /**
     * No two tags share a value, so each string points to exactly one place.
     */
    object AutoTestTag {

        /***************************
         * Track数据上报相关
         *****************************/
        const val TRACK_RECORD = "TrackRecord"
        const val REALTIME_DATA_RECEIVER = "RealTimeDataReceiver"
        const val TRACK_UPLOAD = "TrackUpload"


        /***************************
         * Upload数据上报相关
         *****************************/
        const val UPLOAD_TASK_START = "UploadTaskStart"
        const val TRACK_PROCESS_DATA = "ProcessData"
        const val DATA_FILTER_LIST = "DataFilterList"
        const val DATA_FILTER_BLACKLIST = "DataFilterBlackList"
        const val TRACK_BALANCE = "TrackBalance"
        const val GATEWAY_UPDATE = "GatewayUpdate"
        const val REQUEST_NET = "RequestNet"
        const val TRACK_EVENT = "TrackEvent"
        const val GOTO_BACKGROUND = "GotoBackground"
        const val REGION = "Region"
        const val HLOG = "HLog"
    }

    /**********************
     * 各种时间的基准
     *********************/
    object Time {
        /**
         * The L on the last factor makes the result Long: 1000 * 60 is computed as the Int 60,000,
         * and multiplying by 60L gives 3,600,000 ms.
         */
        const val TIME_1_HOUR = 1000 * 60 * 60L
        const val TIME_1_DAY = TIME_1_HOUR * 24
        const val TIME_1_WEEK = TIME_1_DAY * 7
        /**
         * Thirty days is 2,592,000,000 ms, which is above Int's maximum of 2,147,483,647; this
         * fits only because TIME_1_DAY is already Long, and a month here is always exactly 30
         * days.
         */
        const val TIME_1_MONTH = TIME_1_DAY * 30
        const val TIME_30_MIN = 1000 * 60 * 30L
        const val TIME_5_MIN = 1000 * 60 * 5L
        /**
         * 120 minutes, equal to 2 * TIME_1_HOUR, or 7,200,000 ms.
         */
        const val TIME_2_HOUR = 1000 * 60 * 120L
        const val TIME_1_MIN = 1000 * 60L
        const val TIME_30_SEC = 30 * 1000L
        const val TIME_2_MIN = 1000 * 60 * 2L
    }

    /**
     * Each var except DEFAULT_CTA_ENABLE has a private setter, and nothing in this object assigns
     * it, so other code can only read these starting values; the two vals are fixed at false.
     */
    object UploadStrategy {
        /**
         * 300,000 ms is five minutes, the same value as Time.TIME_5_MIN.
         */
        var BALANCE_FLUSH_INTERVAL_TIME = 300000L
            private set
        /**
         * A Long bit pattern with bits 16 to 31 set and bits 0 to 15 clear.
         */
        var BALANCE_HEADER_SWITCH = 0xFFFF0000L
            private set
        /**
         * The window starts at 15 s, equal to UPLOAD_HASH_TIME_MIN, and UPLOAD_HASH_TIME_UNTIL
         * (one hour) sits below UPLOAD_HASH_TIME_MAX (six hours).
         */
        var UPLOAD_HASH_TIME_FROM = 15 * 1000L
            private set
        var UPLOAD_HASH_TIME_UNTIL = 1000 * 60 * 60L
            private set
        /**
         * 300 lies between HASH_UPLOAD_INTERVAL_COUNT_MIN (100) and HASH_UPLOAD_INTERVAL_COUNT_MAX
         * (500).
         */
        var HASH_UPLOAD_INTERVAL_COUNT = 300
            private set

        var ENABLE_UPLOAD_TRACK = true
            private set
        // 最大值
        var UPLOAD_INTERVAL_TIME_MAX = 5 * 60 * 1000L
            private set
        var UPLOAD_INTERVAL_COUNT_MAX = 100
            private set
        /**
         * 60 * 60 * 6 * 1000L = 21,600,000 ms, which is six hours.
         */
        var UPLOAD_HASH_TIME_MAX = 60 * 60 * 6 * 1000L
            private set
        var HASH_UPLOAD_INTERVAL_COUNT_MAX = 500
            private set

        // 最小值
        var UPLOAD_INTERVAL_TIME_MIN = 5 * 1000L
            private set
        var UPLOAD_INTERVAL_COUNT_MIN = 30
            private set
        var HASH_UPLOAD_INTERVAL_COUNT_MIN = 100
            private set
        var UPLOAD_HASH_TIME_MIN = 15 * 1000L
            private set

        val DISABLE_NET_CONNECT_FLUSH: Boolean = false

        var ENABLE_FLUSH = true
            private set

        /**
         * This is the only var in this object with a public setter, so any code may change it at
         * runtime, and readers get the current value rather than a fixed default.
         */
        var DEFAULT_CTA_ENABLE = true

        /**
         * The 15 s default lies between UPLOAD_INTERVAL_TIME_MIN (5 s) and
         * UPLOAD_INTERVAL_TIME_MAX (5 min); the count default of 100 equals
         * UPLOAD_INTERVAL_COUNT_MAX, and its minimum is 30.
         */
        var UPLOAD_INTERVAL_TIME = 15 * 1000L
            private set
        var UPLOAD_INTERVAL_COUNT = 100
            private set

        var BALANCE_SWITCH = true
            private set

        /**
         * One hour, the same value as Time.TIME_1_HOUR.
         */
        var BALANCE_INTERVAL_TIME = 60 * 60 * 1000L
            private set
        val ENABLE_HLOG = false
    }

    /**
     * SUCCESS and HTTP_BAD_REQUEST use the standard HTTP status values; CLIENT_ERROR, at 1000,
     * lies outside the three-digit HTTP status range and so cannot match a server status.
     */
    object RequestCode {
        const val HTTP_BAD_REQUEST: Int = 400
        const val SUCCESS: Int = 200
        const val CLIENT_ERROR: Int = 1000
        const val TROUBLE_CODE: Int = 460

    }

    object DefaultEvent {
        /**
         * The backslash escapes the dollar sign so Kotlin keeps it as a literal character instead
         * of starting a string template; every value here and in HeadFields therefore begins with
         * a dollar sign.
         */
        const val EVENT_TYPE = "\$preset_event"
        const val EVENT_ID_CLIENT_START = "\$app_start"
        const val EVENT_ID_CLIENT_EXIT = "\$app_exit"
        const val EVENT_ID_EXCEPTION = "\$app_crash"
    }

    object HeadFields {
        const val PLATFORM = "\$platform"
        const val POST_TIME = "\$post_time"
        const val SDK_VERSION = "\$sdk_version"
        const val APP_VERSION = "\$app_version"
        const val APP_VERSION_CODE = "\$app_version_code"
        const val CLIENT_ID = "\$client_id"
        const val CUSTOM_CLIENT_ID = "\$custom_client_id"
        const val OS_VERSION = "\$os_version"
        const val SDK_PACKAGE_NAME = "\$sdk_package_name"
        const val APP_PACKAGE = "\$app_package"
        const val USER_ID = "\$user_id"
        const val APP_ID = "\$app_id"
        const val APP_NAME = "\$app_name"
        const val CHANNEL = "\$channel"
        const val REGION = "\$region"
        const val MULTI_USER = "\$multi_user_id"
        const val BRAND = "\$brand"
        const val ANDROID_VERSION = "\$android_version"
        const val APP_UUID = "\$app_uuid"
        const val ROM_VERSION = "\$rom_version"
        const val CUSTOM_HEAD = "\$custom_head"
        const val CLIENT_TYPE = "\$client_type"
        const val MODEL = "\$model"
        const val OUID = "\$ouid"
        const val DUID = "\$duid"
        const val CARRIER = "\$carrier"
        const val REGION_MARK = "\$region_mark"
        const val REGION_CODE = "\$region_code"
        const val ACCESS = "\$access"
        const val TRACK_TYPE = "\$track_type"
        const val EVENT_ACCESS = "\$event_access"

        // cloud config 下发的所有 product version key 列表
        const val CC_PRODUCT_VERSION = "\$cloud_config_product_version"
    }


    /**
     * Each %s code is a pattern that takes one format argument: for example,
     * String.format(APP_CONFIG_CONFIG_CODE, "20") gives "BUSINESS_20_CONFIG".
     * GLOBAL_DOMAIN_PRODUCT and PRODUCT_ID_PREFIX have no placeholder and are used as they are.
     */
    object CloudConfig {
        /**
         * App 云控数据配置项编码
         */
        const val APP_CONFIG_CONFIG_CODE = "BUSINESS_%s_CONFIG"
        const val BAN_LIST_CONFIG_CODE = "BUSINESS_%s_BanList_V3"
        const val EVENT_RULE_CONFIG_CODE = "BUSINESS_%s_EventRule_V3"
        const val APP_FLEXIBLE_CONFIG_CONFIG_CODE = "BUSINESS_%s_CONFIG_FLEXIBLE"

        const val GLOBAL_MULTI_DOMAIN = "BUSINESS_%s_DOMAIN"
        const val GLOBAL_MULTI_DOMAIN_TEST = "BUSINESS_%s_DOMAIN_TEST"
        const val GLOBAL_DOMAIN_PRODUCT = "global-domain_1281"
        const val PRODUCT_ID = "compass_%s"
        const val PRODUCT_ID_TEST = "compass_%s_test"

        /**
         * Matches the start of both PRODUCT_ID and PRODUCT_ID_TEST once they are formatted; for
         * example, "compass_20_test" begins with it.
         */
        const val PRODUCT_ID_PREFIX = "compass_"
    }

    object CloudCustomKey {
        const val KEY_COLOR_OS_VERSION = "C_OS_VERSION"
    }

    object SpKey {
        const val IS_TEST_DEVICE = "isTestDevice"
    }

    object TrackSecretMsg {
     const val TOKEN_SIGN = "YOUR_TOKEN_SIGN"
    }

    /**
     * 启动Track 解码出来的
     */
    object ThreeBrandBase64Code {
        /**
         * Every value is decoded once, when this object is first accessed. The !! turns a null
         * result from base64Decode into a NullPointerException at that moment, which fails
         * initialization of the whole object, so no field here can be read afterwards.
         */
        val BRAND_O = base64Decode("T1BQTw==")!!
        val BRAND_R = base64Decode("cmVhbG1l")!!
        val BRAND_ONE = base64Decode("T25lUGx1cw==")!!

        val ROM_VERSION = base64Decode("cm8uYnVpbGQudmVyc2lvbi5vcHBvcm9t")!!
        val ROM_VERSION_OPLUS = base64Decode("cm8uYnVpbGQudmVyc2lvbi5vcGx1c3JvbQ==")!!
        val IS_EUROPE_PROPERTIES = base64Decode("b3Bwby5kY3MuZW5hYmxlLmFub255bW91cw==")!!
        val IS_WX_PROPERTIES = base64Decode("b3Bwby52ZXJzaW9uLmV4cA==")!!


        val REGION_MASK_PROPERTIES_Q = base64Decode("cm8ub3Bwby5yZWdpb25tYXJr")!!
        val REGION_MASK_PROPERTIES_R = base64Decode("cm8udmVuZG9yLm9wbHVzLnJlZ2lvbm1hcms=")!!
        val REGION_MASK_PROPERTIES_PIPELINE_R =
            base64Decode("cm8ub3BsdXMucGlwZWxpbmUucmVnaW9u")!!

        val REGION_PROPERTIES = base64Decode("cGVyc2lzdC5zeXMub3Bwby5yZWdpb24=")!!
        val REGION_OPLUS_PROPERTIES = base64Decode("cGVyc2lzdC5zeXMub3BsdXMucmVnaW9u")!!
        val REGION_OEM_PROPERTIES = base64Decode("cGVyc2lzdC5zeXMub2VtLnJlZ2lvbg==")!!


        /**
         * ONE_LABEL_PROPERTIES and ONE_PARAM_SERVICE_PROPERTIES decode the identical literal, so
         * they always hold equal strings.
         */
        val ONE_LABEL_PROPERTIES =
            base64Decode("Y29tLm9uZXBsdXMubW9iaWxlcGhvbmU=")!!

        val ONE_PARAM_SERVICE_PROPERTIES =
            base64Decode("Y29tLm9uZXBsdXMubW9iaWxlcGhvbmU=")!!

    }

    /**
     * These are readable reasons for an event not being stored; EVENT_SAVE_DATABASE_FAILED has the
     * same name as a code in TrackRecordCode below.
     */
    object TrackRecordFailMsg {
        const val EVENT_ENCRYPT_FAILED = "event encrypt failed"
        const val EVENT_NOT_ON_WHITE_LIST = "event is not on the whitelist"
        const val EVENT_FILTERED_BY_BLACK_LIST = "event is filtered by the blacklist"
        const val EVENT_NOT_ON_SAMPLE_INTERVALS = "event is not on the sample intervals"
        const val EVENT_DISABLED_BY_TRACK_TYPE = "event is disabled by setTrackTypeEnable"
        const val EVENT_SAVE_DATABASE_FAILED = "event save database failed"
    }

    /**
     * Success is the positive 200 and both failures are negative, so the sign alone separates
     * success from failure.
     */
    object TrackRecordCode {
        const val EVENT_SAVE_DATABASE_SUCCESS = 200
        const val EVENT_FILTER_FAIL = -100
        const val EVENT_SAVE_DATABASE_FAILED = -200
    }

    object Track {
        /**
         * Zero is the marker for an invalid module id, so a valid id has to be non-zero.
         */
        const val INVALID_MODULE_ID = 0L
        const val TRACK_DEBUG_ENV_KEY = "debug.oplus.track.debugenv"
        /**
         * 手动设置用户id:
         */
        const val USER_ID = "user_id"
        /**
         * 设置 region 地区
         */
        const val REGION = "region"

        /**
         * 设置 custom_client_id
         */
        const val CUSTOM_CLIENT_ID = "custom_client_id"


        const val HEAD_SWITCH = "head_switch"

        /**
         * 动态清洗 Head
         */
        const val HEAD = "head"

        /**
         * 动态清洗 body
         */
        const val BODY = "body"

    }

}

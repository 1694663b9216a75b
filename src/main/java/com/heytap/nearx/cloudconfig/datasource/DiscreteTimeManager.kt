/*
 * Decides whether a cloud-config update request may go out now and how long to delay it. Inputs
 * are a six-field comma-separated parameter string in minutes and the time of the last check, both
 * stored through SPUtils. initProductTimeParams loads these values, and the WithSP methods replace
 * them and persist them. The string is parsed into milliseconds and kept as one IntervalTimeParams
 * snapshot. The query methods read that snapshot and lastCheckUpdateTime, so initialisation should
 * come first.
 */
package com.heytap.nearx.cloudconfig.datasource

import android.text.TextUtils
import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.basekit.sp.SPUtils

class DiscreteTimeManager(cloudConfigCtrl: CloudConfigCtrl) {
    companion object {
        private const val TAG_DELAY = "Delay"

        //开关，1天，二天，7天，离散时间1：3分钟，离散时间2：10分钟
        private const val DEFAULT_INTERVAL_PARAMETER = "1,1440,2880,10080,3,10"
        /**
         * With all zeros, every request passes and gets no delay.
         */
        private const val BLANK_INTERVAL_PARAMETER = "0,0,0,0,0,0"
        private val BLANK_INTERVAL_PARAMETER_LIST =
            listOf(0L, 0L, 0L, 0L, 0L, 0L)
        /**
         * A string with any other number of fields falls back to all zeros.
         */
        private const val discreteTimeParamsSize = 6
    }

    private var lastCheckUpdateTime = 0L
    /**
     * The whole snapshot is replaced on each parse and never changed field by field.
     */
    private var intervalTimeParams: IntervalTimeParams = IntervalTimeParams()


    private val logger: Logger = cloudConfigCtrl.logger


    /**
     * Memory is updated first and the key is written after it, so a later initProductTimeParams
     * restores this time.
     */
    fun updateLastCheckUpdateTimeWithSP(lastCheckUpdateTimeKey: String, lastCheckUpdateTime: Long) {
        updateLastCheckUpdateTime(lastCheckUpdateTime)
        SPUtils.updateSpLong(lastCheckUpdateTimeKey, lastCheckUpdateTime)
    }

    private fun updateLastCheckUpdateTime(newTime: Long) {
        lastCheckUpdateTime = newTime
    }


    /**
     * The raw string is persisted, not the parsed values, so the random gap is drawn again on
     * every reload.
     */
    fun updateIntervalTimeParamsWithSP(intervalParamsKey: String, partingProductMinutes: String) {
        updateIntervalTimeParams(partingProductMinutes)
        SPUtils.updateSpString(intervalParamsKey, partingProductMinutes)
    }

    private fun updateIntervalTimeParams(timeParams: String) {
        val params = IntervalTimeParams()
        val analyzeParams = analyzeParams(timeParams)
        params.decentralizedSwitch = analyzeParams[0]
        params.intervalRandom = analyzeParams[1]
        params.maxInterval = analyzeParams[2]
        params.discreteTime1 = analyzeParams[3]
        params.discreteTime2 = analyzeParams[4]
        intervalTimeParams = params
    }

    private fun analyzeParams(timeParams: String): List<Long> {
        try {
            val split = timeParams.split(",")
            if (split.size != discreteTimeParamsSize) {
                logger.d(TAG_DELAY, "服务端设置未配置离散参数或格式不正确")
                return BLANK_INTERVAL_PARAMETER_LIST
            }
            return arrayListOf<Long>().apply {
                add(split[0].toLong()) //decentralizedSwitch
                (((split[1].toLong() * 60) * 1000)..((split[2].toLong() * 60) * 1000)).random()
                    .let { add(it) } //intervalRandom
                // Example: 10080 minutes becomes 604,800,000 ms.
                add((split[3].toLong() * 60) * 1000)//maxInterval
                add((split[4].toLong() * 60) * 1000)//discreteTime1
                add((split[5].toLong() * 60) * 1000)//discreteTime2
            }
        } catch (e: Exception) {
            // Non-numeric fields also end up here.
            logger.d(TAG_DELAY, "服务端设置未配置离散参数或格式不正确")
        }
        return BLANK_INTERVAL_PARAMETER_LIST
    }


    /**
     * Only a switch value of exactly 1 enables random timing.
     */
    fun enableRandomTimeRequest(): Boolean = intervalTimeParams.decentralizedSwitch == 1L
    fun isAllowRequestWithLimit(): Boolean {
        //上一次更新成功时间
        val lastCheckUpdateTime = lastCheckUpdateTime
        //请求随机间隔时间
        val intervalTimeRandom = intervalTimeParams.intervalRandom
        // Example: with a gap of 1800 min (108,000,000 ms) and a last check 86,400,000 ms ago, the
        // result is false.
        val intervalNoNow = (System.currentTimeMillis() - lastCheckUpdateTime) >= intervalTimeRandom
        if (!intervalNoNow) {
            logger.d(TAG_DELAY, "当前时间不满足请求必须间隔时间:${(intervalTimeRandom / 1000) / 60}minutes")
        }
        return intervalNoNow
    }


    fun getDiscreteTime(): Long {
        //上一次更新成功时间
        val lastCheckUpdateTime = lastCheckUpdateTime
        val partingProductParams = intervalTimeParams
        //获取离散参数1
        val discreteTimeRandom = if ((System.currentTimeMillis() - lastCheckUpdateTime) >= partingProductParams.maxInterval) {
            logger.d(TAG_DELAY, "离散时间1: ${partingProductParams.discreteTime1 / 1000}seconds")
            partingProductParams.discreteTime1
        } else {
            //获取离散参数2
            logger.d(TAG_DELAY, "离散时间2: ${partingProductParams.discreteTime2 / 1000}seconds")
            partingProductParams.discreteTime2
        }
        //设置随机生成的请求间隔时长
        val requestDelayTime = (0L..discreteTimeRandom).random()
        logger.d(TAG_DELAY, "请求延迟时间: ${requestDelayTime / 1000}seconds")
        return requestDelayTime
    }

    fun initProductTimeParams(
        enableRandomTimeRequest: Boolean,
        intervalParamsKey: String,
        lastCheckUpdateTimeKey: String
    ) {
        val intervalParameter = SPUtils.getSpString(intervalParamsKey)
        updateLastCheckUpdateTime(SPUtils.getSpLong(lastCheckUpdateTimeKey))
        // No string is written back here, so the default or blank choice is made again on every
        // initialisation until a WithSP update stores one.
        if (TextUtils.isEmpty(intervalParameter)) {
            (if (enableRandomTimeRequest) DEFAULT_INTERVAL_PARAMETER else BLANK_INTERVAL_PARAMETER)
                .also { updateIntervalTimeParams(it) }
        } else {
            intervalParameter?.let {
                updateIntervalTimeParams(it)
            }
        }
        logger.d(TAG_DELAY, "intervalParameter is $intervalTimeParams")
    }
}

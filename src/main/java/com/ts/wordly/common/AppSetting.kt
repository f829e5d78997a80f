/*
 * Keeps persistent app state in one multi-process MMKV store, plus a few flags held only in
 * memory. init() must run before any other call, because it initialises MMKV and then records the
 * first install version, the first open time, this open time and the first-open flag. The daily
 * counters are stored through readList and writeCollection as a two-item "timestamp,count" string.
 * They read back as zero once the stored timestamp is no longer today. setNight both saves the
 * dark-mode flag and applies it to AppCompat straight away.
 */
package com.ts.wordly.common

import android.text.format.DateUtils

import androidx.appcompat.app.AppCompatDelegate

import com.tencent.mmkv.MMKV
import com.ts.base.util.AppUtil
import com.ts.wordly.App

import java.text.DecimalFormat

object AppSetting {

    // 首次安装版本
    private const val KEY_FIRST_INSTALL_VERSION_CODE = "KEY_FIRST_INSTALL_VERSION_CODE"

    // 首次打开，首次打开时间
    private const val KEY_FIRST_OPEN = "KEY_FIRST_OPEN"
    private const val KEY_FIRST_OPEN_TIME = "KEY_FIRST_OPEN_TIME"

    // 上次打开时间
    private const val KEY_LAST_OPEN_TIME = "KEY_LAST_OPEN_TIME"

    // 上次发送在线推送时间
    private const val KEY_LAST_SEND_ONLINE_PUSH_TIME = "KEY_LAST_SEND_ONLINE_PUSH_TIME"

    private const val KEY_LAST_DAY_NIGHT_PUSH_TIME = "KEY_LAST_DAY_NIGHT_PUSH_TIME"
    /**
     * Both daily keys hold "timestamp,count", where the timestamp is the time of the latest
     * increment.
     */
    private const val KEY_TODAY_PASS_LEVEL_COUNT = "KEY_TODAY_PASS_LEVEL_COUNT"
    private const val KEY_TODAY_STORE_VIDEO_COUNT = "KEY_TODAY_STORE_VIDEO_COUNT"

    // 玩的次数
    private const val KEY_TOTAL_PLAYED_COUNT = "KEY_TOTAL_PLAYED_COUNT"


    // 引导
    private const val KEY_IS_SHOWED_GREAT_GUIDE = "KEY_IS_SHOWED_GUIDE"
    private const val KEY_IS_SHOWED_SHINE_GUIDE = "KEY_IS_SHOWED_SHINE_GUIDE"
    private const val KEY_IS_SHOWED_HINT_GUIDE = "KEY_IS_SHOWED_HINT_GUIDE"

    // 是否点击过键盘
    private const val KEY_IS_CLK_KEYBOARD = "KEY_IS_CLK_KEYBOARD"

    // 用户引导
    const val KEY_USER_GUIDE = "KEY_USER_GUIDE"
    
    // PUZZLE 已开启的ID集合
    const val KEY_PUZZLE_START_IDS = "KEY_PUZZLE_START_IDS"
    
    // 每日一题已开启的ID集合
    const val KEY_PUZZLE_DAILY_START_IDS = "KEY_PUZZLE_DAILY_START_IDS"

    // 已完成购买的商品
    const val KEY_BUY_FINISH_GOODS = "KEY_BUY_FINISH_GOODS"
    
    // 每日奖励列表
    const val KEY_DAILY_REWARD_LIST = "KEY_DAILY_REWARD_LIST"
    
    // 测试模式
    const val KEY_TEST_MODE = "KEY_TEST_MODE"
    
    // 是否夜间
    const val KEY_IS_NIGHT = "KEY_IS_NIGHT"
    
    // 是否打开声音
    const val KEY_IS_OPEN_SOUND = "KEY_IS_OPEN_SOUND"

    // 是否弹出过应用评分
    const val KEY_SHOW_RATE_US_DLG = "KEY_SHOW_RATE_US_DLG"

    // 是否点击过键盘，用一份内存缓存
    private var clickedKeyboard: Boolean? = null

    /**
     * mainTargetY and isOpenedGame live only in memory and are back at their defaults after a
     * process restart.
     */
    var mainTargetY: Float = 0f
    var isOpenedGame: Boolean = false

    // 是否首次打开
    var isFirstOpen: Boolean = true

    /**
     * Looks up the "wordly" instance on every call, and MMKV.initialize must already have run.
     * MULTI_PROCESS_MODE lets the app's processes share the same data.
     */
    fun getKV(): MMKV {
        return MMKV.mmkvWithID("wordly", MMKV.MULTI_PROCESS_MODE)
    }

    /**
     * Order matters: MMKV.initialize must come before the helpers below, which all call getKV().
     */
    fun init() {
        MMKV.initialize(App.instance)

        // 首次安装版本记录
        initFirstInstallVersionCodeIfCan()

        // 首次打开时间记录
        initFirstOpenTimeIfCan()

        // 本次打开时间记录
        initLastOpenTime()

        // The first run after install reads the default true and stores false right away, so only
        // that first init sees true.
        isFirstOpen = getKV().decodeBool(KEY_FIRST_OPEN, true)
        if (isFirstOpen) {
            getKV().encode(KEY_FIRST_OPEN, false)
        }
    }

    private fun initLastOpenTime() {
        getKV().encode(KEY_LAST_OPEN_TIME, System.currentTimeMillis())
    }

    fun getLastOpenTime(): Long {
        return getKV().decodeLong(KEY_LAST_OPEN_TIME, 0)
    }


    fun getFirstInstallVersionCode(): Int {
        return getKV().decodeInt(KEY_FIRST_INSTALL_VERSION_CODE, 0)
    }

    fun initFirstInstallVersionCodeIfCan() {
        // A stored value of 0 or less, including the 0 default when the key is absent, counts as
        // not yet recorded. So only the first init writes it, and later upgrades keep the original
        // code.
        if (getFirstInstallVersionCode() <= 0) {
            getKV().encode(KEY_FIRST_INSTALL_VERSION_CODE, AppUtil.getVersionCode())
        }
    }

    private fun initFirstOpenTimeIfCan() {
        // Same guard: the first open time is written once and never overwritten.
        if (getFirstOpenTime() <= 0) {
            getKV().encode(KEY_FIRST_OPEN_TIME, System.currentTimeMillis())
        }
    }

    fun getFirstOpenTime(): Long {
        return getKV().decodeLong(KEY_FIRST_OPEN_TIME, 0)
    }

    /**
     * A missing key yields an empty list. Splitting on "," means an item that itself contains a
     * comma comes back as several items.
     */
    fun readList(key: String): ArrayList<String> {
        val res = ArrayList<String>()
        try {
            val orderStr = getKV().decodeString(key)
            if (orderStr != null) {
                val array = orderStr.split(",")
                res.addAll(array)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return res
    }

    /**
     * Joins the items with commas, so ["T","3"] becomes "T,3". An empty list removes the key, so
     * readList then returns an empty list.
     */
    fun writeCollection(key: String, list: List<String>) {
        if (list.isNotEmpty()) {
            val builder = StringBuilder()
            for (i in list.indices) {
                builder.append(list[i])
                if (i < list.size - 1) {
                    builder.append(",")
                }
            }
            getKV().encode(key, builder.toString())
        } else {
            getKV().remove(key)
        }
    }

    fun recordLastDayNightPushTime() {
        getKV().encode(KEY_LAST_DAY_NIGHT_PUSH_TIME, System.currentTimeMillis())
    }

    fun getLastDayNightPushTime(): Long {
        return getKV().decodeLong(KEY_LAST_DAY_NIGHT_PUSH_TIME, 0)
    }

    /**
     * Returns the count only when the stored pair has exactly two items and its timestamp falls on
     * today per DateUtils.isToday, in the device time zone. Any other shape, or an earlier day,
     * gives 0, which is how the counter resets daily without a scheduled job.
     */
    fun getTodayPassLevelCount(): Int {
        val levelStrings = readList(KEY_TODAY_PASS_LEVEL_COUNT)
        if (levelStrings.size == 2) {
            if (DateUtils.isToday(levelStrings[0].toLong())) {
                return levelStrings[1].toInt()
            }
        }
        return 0
    }

    /**
     * Read-modify-write. On a new day the getter returns 0, so the first increment stores "now,1",
     * and later ones that day store "now,2", "now,3" and so on, refreshing the timestamp each
     * time.
     */
    fun incrementTodayPassLevelCount() {
        val todayPassLevelCount = getTodayPassLevelCount()
        val newCountString = ArrayList<String>()
        newCountString.add(System.currentTimeMillis().toString())
        newCountString.add((todayPassLevelCount + 1).toString())
        writeCollection(KEY_TODAY_PASS_LEVEL_COUNT, newCountString)
    }

    /**
     * Same two-item scheme as the pass-level counter, under its own key.
     */
    fun getTodayStoreWatchVideoCount(): Int {
        val videoStrings = readList(KEY_TODAY_STORE_VIDEO_COUNT)
        if (videoStrings.size == 2) {
            if (DateUtils.isToday(videoStrings[0].toLong())) {
                return videoStrings[1].toInt()
            }
        }
        return 0
    }

    fun incrementTodayStoreWatchVideoCount() {
        val todayStoreWatchVideoCount = getTodayStoreWatchVideoCount()
        val newString = ArrayList<String>()
        newString.add(System.currentTimeMillis().toString())
        newString.add((todayStoreWatchVideoCount + 1).toString())
        writeCollection(KEY_TODAY_STORE_VIDEO_COUNT, newString)
    }

    /**
     * Not reset daily: a plain Int that grows by one per call.
     */
    fun incrementTotalPlayedCount() {
        getKV().encode(KEY_TOTAL_PLAYED_COUNT, getTotalPlayedCount() + 1)
    }

    fun getTotalPlayedCount(): Int {
        return getKV().decodeInt(KEY_TOTAL_PLAYED_COUNT, 0)
    }


    fun isShowedGreatGuide(): Boolean {
        return getKV().decodeBool(KEY_IS_SHOWED_GREAT_GUIDE, false)
    }

    fun markShowedGreatGuide() {
        getKV().encode(KEY_IS_SHOWED_GREAT_GUIDE, true)
    }

    fun isShowedShineGuide(): Boolean {
        return getKV().decodeBool(KEY_IS_SHOWED_SHINE_GUIDE, false)
    }

    fun markShowedShineGuide() {
        getKV().encode(KEY_IS_SHOWED_SHINE_GUIDE, true)
    }

    fun isShowedHintGuide(): Boolean {
        return getKV().decodeBool(KEY_IS_SHOWED_HINT_GUIDE, false)
    }

    fun markShowedHintGuide() {
        getKV().encode(KEY_IS_SHOWED_HINT_GUIDE, true)
    }

    /**
     * The cache is filled from storage on the first call and then served from memory.
     * markClickedKeyboard keeps the cache and the store in step.
     */
    fun isClickedKeyboard(): Boolean {
        if (null == clickedKeyboard) {
            clickedKeyboard = getKV().decodeBool(KEY_IS_CLK_KEYBOARD, false)
        }
        return clickedKeyboard!!
    }

    fun markClickedKeyboard() {
        clickedKeyboard = true
        getKV().encode(KEY_IS_CLK_KEYBOARD, clickedKeyboard!!)
    }

    /**
     * A missing key decodes to 0, which DateUtils.isToday never treats as today, so this is false
     * until markTodaySendFinishOnlinePush runs on the current day.
     */
    fun isTodaySendFinishOnlinePush(): Boolean {
        return DateUtils.isToday(getKV().decodeLong(KEY_LAST_SEND_ONLINE_PUSH_TIME, 0))
    }

    fun markTodaySendFinishOnlinePush() {
        getKV().encode(KEY_LAST_SEND_ONLINE_PUSH_TIME, System.currentTimeMillis())
    }
    
    fun isNight(): Boolean {
        return getKV().decodeBool(KEY_IS_NIGHT, false)
    }
    
    /**
     * Saves the choice and applies it app-wide through AppCompatDelegate.setDefaultNightMode,
     * which AppCompat also applies to its running activities.
     */
    fun setNight(isNight: Boolean) {
        getKV().encode(KEY_IS_NIGHT, isNight)
        
        if (isNight) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }
    
    /**
     * Sound counts as on when nothing has been saved.
     */
    fun isOpenSound(): Boolean {
        return getKV().decodeBool(KEY_IS_OPEN_SOUND, true)
    }
    
    /**
     * Returns MMKV's encode result, which the settings screen ignores.
     */
    fun setOpenSound(isOpenSound: Boolean): Boolean {
        return getKV().encode(KEY_IS_OPEN_SOUND, isOpenSound)
    }

    // 根据今日通关数估算排名百分比，带少量随机
    fun getTodayDrawPicRank(): String {
        // Counted as one level when none has been passed today, as log(0) has no value.
        val level = maxOf(getTodayPassLevelCount(), 1)
        // Math.log(Math.E) is 1, so topRank is 0.23·ln(level) + 0.3 plus a random part below
        // 0.05/level. With no passes today (level 1) the result is about 30.00 to 35.00. With 10
        // passes, 0.23·2.3026 + 0.3 ≈ 0.8296 gives about 82.96 to 83.46. From 21 passes the base
        // alone exceeds 0.9999.
        val topRank = Math.log(level.toDouble()) * 0.23/Math.log(Math.E) + 0.3 + (Math.random()*0.05/(level.toDouble()))
        // The cap makes "99.99" the highest possible result. DecimalFormat follows the default
        // locale, so the decimal separator may be a comma.
        return DecimalFormat("0.00").format(Math.min(topRank, 0.9999)*100)  //防止超过100%
    }
    
    fun isTestMode(): Boolean {
        return getKV().decodeBool(KEY_TEST_MODE, false)
    }
    
    /**
     * Stays set across launches until it is written false again.
     */
    fun setTestMode(value: Boolean) {
        getKV().encode(KEY_TEST_MODE, value)
    }

}

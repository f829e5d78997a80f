/*
 * Keeps the daily-challenge calendar state: the month starts since the challenge began, the month
 * being browsed, the checked month and day, and per-day results loaded from and saved to a local
 * file. Browsing moves only currentMonthPosition. Setting checkedDayNumber copies that position
 * into checkedPosition, so the checked date follows the month shown when a day is picked. The
 * checked date picks the level in getProgressInfo and keys the results that
 * markCheckedDailyComplete and removeCheckedDailyState record or clear, and each of them writes
 * the whole file back.
 */
package com.ts.wordly.business.game.model

import com.ts.base.util.FileUtil
import com.ts.base.util.GsonUtil
import com.ts.wordly.App
import com.ts.wordly.business.main.MainActivity
import com.ts.wordly.business.main.MainDialogManager
import com.ts.wordly.common.Constant
import com.ts.wordly.common.dialog.TrophyAchieveDialog
import com.ts.wordly.common.model.game.DailyMonthProgressInfo
import com.ts.wordly.common.model.game.DailyProgressInfo
import com.ts.wordly.common.model.game.LevelInfo
import com.ts.wordly.common.model.game.LevelProgressInfo
import com.ts.wordly.util.DateUtil
import java.util.Calendar

object DailyViewModel {
    /**
     * dailyMonthList, 自2022年9月1日起到当前月份的每月第一天零点的时间戳(毫秒).
     */
    val dailyMonthList = ArrayList<Long>()
    private val dailyProgressInfo : DailyProgressInfo
    /**
     * Stays -1 until reset runs in init; checkedMonthDate indexes the month list with it.
     */
    private var checkedPosition = -1

    var checkedDayNumber = -1
        set(value) {
            // 选中某天, 就把当前选中月份记住.
            checkedPosition = currentMonthPosition
            // The initializer above writes the backing field directly, so this setter first runs
            // from reset.
            field = value
        }
        get() = field

    var currentMonthPosition = 0

    init {
        // 初始化 dailyMonthList
        val startCalendar = getDailyStartCalendar()
        var i = 0
        // Adds month starts until one is not earlier than now. With the clock in mid-March the
        // list ends with March 1, and a clock before the start leaves it empty.
        while (true) {
            val monthCalendar: Calendar = Calendar.getInstance()
            monthCalendar.timeInMillis = startCalendar.timeInMillis
            monthCalendar.add(Calendar.MONTH, i)
            if (monthCalendar.timeInMillis >= System.currentTimeMillis()) {
                break
            }
            dailyMonthList.add(monthCalendar.timeInMillis)
            i++
        }

        currentMonthPosition = dailyMonthList.size - 1

        // App.instance is asserted non-null, so first use of this object must come after it is
        // set.
        dailyProgressInfo = FileUtil.createFromLocalFile(App.instance!!,getProgressFileName(),
            DailyProgressInfo::class.java)
        reset()
    }

    fun reset() {
        currentMonthPosition = dailyMonthList.size - 1
        checkedPosition = currentMonthPosition
        checkedDayNumber = DateUtil.getTodayDayNumber()
    }

    val checkedDate: Long
        get() = checkedMonthDate + (checkedDayNumber - 1) * Constant.ONE_DAY
    val checkedMonthDate: Long
        get() = dailyMonthList[checkedPosition]


    fun canMoveToNextMonth(): Boolean {
        return currentMonthPosition + 1 < dailyMonthList.size
    }

    fun moveToNextMonthIfCan(): Boolean {
        if (canMoveToNextMonth()) {
            currentMonthPosition += 1
            return true
        }
        return false
    }

    fun canMoveToBeforeMonth(): Boolean {
        return currentMonthPosition - 1 >= 0
    }

    fun moveToBeforeMonthIfCan(): Boolean {
        if (canMoveToBeforeMonth()) {
            currentMonthPosition -= 1
            return true
        }
        return false
    }

    fun setCurrentMonthPositionByMonthDate(monthDate: Long): Boolean {
        for (i in dailyMonthList.indices) {
            if (dailyMonthList[i] == monthDate) {
                currentMonthPosition = i
                return true
            }
        }
        return false
    }

    val currentMonthDate: Long
        get() = dailyMonthList[currentMonthPosition]
    val currentMonthDayCount: Int
        get() = DateUtil.getMonthDayCount(currentMonthDate)
    val currentMonthRightCount: Int
        get() = dailyProgressInfo.getMonthRightCount(currentMonthDate)

    fun getProgressInfo(levelList: ArrayList<LevelInfo>): LevelProgressInfo {
        // 按选中日期(或今天)距起始日期的天数选取关卡
        val dailyStartCalendar = getDailyStartCalendar()

        val levelProgressInfo = LevelProgressInfo()
        val today = System.currentTimeMillis()
        // Uses the checked date when one is set, else now, counted in whole ONE_DAY steps from the
        // start. The count is raised to at least 1 and wrapped by the list size, so 250 days with
        // 100 levels picks level 50.
        var days = ((if (checkedPosition >= 0 && checkedDayNumber >= 1) checkedDate else today) - dailyStartCalendar.timeInMillis) / Constant.ONE_DAY
        if (days < 1) {
            days = 1
        }
        days %= levelList.size.toLong()
        val todayDailyLevelInfo: LevelInfo = levelList[days.toInt()]
        levelProgressInfo.currentLevel = days.toInt()
        // The number of rows already answered is where play resumes.
        levelProgressInfo.currentRowInLevel = todayDailyLevelInfo.userAnswer.size
        return levelProgressInfo
    }

    fun getDailyMonthProgressInfo(monthDate:Long):DailyMonthProgressInfo?{
        return dailyProgressInfo.findInfoByMonthDate(monthDate)
    }

    fun markCheckedDailyComplete(isRight: Boolean) {
        dailyProgressInfo.insertOrUpdateCheckedDayNumber(isRight,checkedMonthDate,checkedDayNumber)
        saveProgressInfo()
        if(isRight){
            val mainActivity: MainActivity? = MainDialogManager.getMainActivity()

            // Counted after the update above, so the day just finished is included.
            val monthRightCount = dailyProgressInfo.getMonthRightCount(checkedMonthDate)
            // A trophy is given only on reaching exactly 3, 7 or 14 right days, or every day of
            // the checked day's month.
            val trophyIndex = when(monthRightCount){
                3->0
                7->1
                14->2
                DateUtil.getMonthDayCount(checkedMonthDate)->3
                else -> -1
            }
            // The trophy dialog is queued only when a MainActivity is available; the result was
            // already saved either way.
            if(mainActivity != null && trophyIndex >= 0){
                MainDialogManager.appendDialog(TrophyAchieveDialog.create(
                    mainActivity,
                    checkedMonthDate,
                    trophyIndex))

            }
        }
    }

    fun removeCheckedDailyState() {
        dailyProgressInfo.removeCheckedDailyState(checkedMonthDate,checkedDayNumber)
        saveProgressInfo()
    }

    fun isTodayDailyComplete(): Boolean {
        // Today is read from the last month in the list, which init builds to end with the current
        // month.
        return dailyProgressInfo.isComplete(
            dailyMonthList[dailyMonthList.size - 1],
            DateUtil.getTodayDayNumber()
        )
    }

    /**
     * 本地时间验证是否是有效合法时间, 2023年前视为非法时间
     */
    fun isValidateLocalTime() = Calendar.getInstance().get(Calendar.YEAR) >= 2023

    private fun saveProgressInfo(){
        FileUtil.saveToLocalFile(App.instance!!,getProgressFileName(),GsonUtil.toJson(dailyProgressInfo))
    }

    private fun getDailyStartCalendar(): Calendar {
        // Starts from the current time and overwrites every field down to milliseconds, giving
        // local midnight on the first of the set month; each call builds a new Calendar.
        val startCalendar: Calendar = Calendar.getInstance()
        startCalendar.set(Calendar.YEAR, 2022)
        startCalendar.set(Calendar.MONTH, Calendar.SEPTEMBER)
        startCalendar.set(Calendar.DAY_OF_MONTH, 1)
        startCalendar.set(Calendar.HOUR_OF_DAY, 0)
        startCalendar.set(Calendar.MINUTE, 0)
        startCalendar.set(Calendar.SECOND, 0)
        startCalendar.set(Calendar.MILLISECOND, 0)
        return startCalendar
    }

    private fun getProgressFileName(): String {
        return "daily_pb"
    }
}

/*
 * Loads a Base64 asset of answer words into LevelInfo entries, then loads a progress record
 * holding the current level, score, best streak and error count. init must run first, because
 * every progress accessor dereferences progressInfo with !!. Changes to score, streak, errors and
 * level are written back as JSON through saveProgressInfo. appendNewAnswer does not save.
 * Subclasses supply the asset name and the progress file name.
 */
package com.ts.wordly.business.fever.model.language

import android.util.Base64
import com.ts.base.util.AssetsUtil
import com.ts.base.util.CryptoUtil
import com.ts.base.util.FileUtil
import com.ts.base.util.GsonUtil
import com.ts.wordly.App
import com.ts.wordly.common.db.WordDatabase
import com.ts.wordly.common.model.fever.FeverProgressInfo
import com.ts.wordly.common.model.game.LevelInfo
import java.nio.charset.Charset
import java.util.Locale

// 维护答案wordLibrary
abstract class AbsFeverWordLibrary(protected val language: String) {
    companion object {
        @JvmField
        var SUPPORT_LANGUAGE_EN = "en"
        var SUPPORT_LANGUAGE_ES = "es"
        var SUPPORT_LANGUAGE_PT = "pt"
        var SUPPORT_LANGUAGE_DE = "de"
    }

    protected var progressInfo: FeverProgressInfo? = null
    protected var levelList = ArrayList<LevelInfo>()

    fun init() {
        try {
            val contentList = ArrayList<String>()
            val levelListFileName = getLevelListFileName()
            // The level list asset is Base64 encoded, one answer word per line
            val content = String(Base64.decode(AssetsUtil.getContentByPath(App.getInstance()!!,
                    levelListFileName), Base64.DEFAULT),
                    Charset.forName("UTF-8"))
            contentList.addAll(content.split("\n"))
            contentList.forEach {
                // The id is the MD5 of "fileName_word", so a word that appears twice in the list
                // yields two levels with the same id.
                levelList.add(LevelInfo(CryptoUtil.getMD5Text("${levelListFileName}_$it"), it))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Progress still loads when decoding fails, but with an empty levelList, getCurrentLevel
        // throws ArithmeticException from the modulo by zero.
        progressInfo = initProgressInfo()
    }

    /**
     * This asserts the progress name is non-null, so a subclass returning null must override it.
     * saveProgressInfo tolerates null.
     */
    open fun initProgressInfo(): FeverProgressInfo {
        return FileUtil.createFromLocalFile(App.getInstance()!!,
                getProgressFileName()!!, FeverProgressInfo::class.java)
    }

    open fun saveProgressInfo() {
        // With a null name, progress changes stay in memory only.
        if (getProgressFileName() != null) {
            FileUtil.saveToLocalFile(App.getInstance()!!, getProgressFileName()!!, GsonUtil.toJson(progressInfo))
        }
    }

    /**
     * currentLevel wraps through levelList, so play goes on past its last level.
     */
    fun getCurrentLevel(): LevelInfo = levelList[progressInfo!!.currentLevel % levelList.size]

    fun getCurrentLevelPosition() = progressInfo!!.currentLevel

    fun getScore() = progressInfo!!.score

    fun getBestStreak() = progressInfo!!.bestStreak

    fun incrementBestStreak() {
        // Only raises the best to the current score: score 5 and best 3 gives best 5. Call it
        // before resetScoreAndErrorTimes zeroes the score.
        if (progressInfo!!.score > progressInfo!!.bestStreak) {
            progressInfo!!.bestStreak = progressInfo!!.score
        }
        saveProgressInfo()
    }

    fun incrementScore() {
        progressInfo!!.score += 1
        saveProgressInfo()
    }

    fun resetScoreAndErrorTimes() {
        progressInfo!!.score = 0
        progressInfo!!.errorTimes = 0
        saveProgressInfo()
    }

    fun getErrorTimes() = progressInfo!!.errorTimes

    fun incrementErrorTimes(offset: Int) {
        progressInfo!!.errorTimes += offset
        // Capped at 3: with 2 errors and offset 2, the total becomes 3 rather than 4.
        if (progressInfo!!.errorTimes > 3) progressInfo!!.errorTimes = 3
        saveProgressInfo()
    }

    open fun isValidWord(word: String): Boolean = WordDatabase.contains(App.getInstance(), language, word)

    fun isAnswerRight(userAnswer: String): Boolean {
        // Lowercasing with Locale.ROOT makes "Apple" match "apple" whatever the device locale.
        return userAnswer.lowercase(Locale.ROOT) == getCurrentLevel().answer.lowercase(Locale.ROOT)
    }

    fun moveToNextLevel() {
        // This count is unbounded. With 5 levels, currentLevel 7 maps to index 2.
        progressInfo!!.currentLevel += 1
        saveProgressInfo()
    }

    fun appendNewAnswer(answer: String) {
        getCurrentLevel().appendNewAnswer(answer)
    }

    fun isPassLevelLost(): Boolean {
        // True once the answer count reaches maxRow; with maxRow 6, the sixth appended answer ends
        // the level.
        return getCurrentLevel().userAnswer.size == getCurrentLevel().maxRow
    }

    abstract fun getLevelListFileName(): String

    abstract fun getProgressFileName(): String?
}

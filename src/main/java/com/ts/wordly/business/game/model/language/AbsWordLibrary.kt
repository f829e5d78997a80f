/*
 * Base class for a word-guessing level library, where init() decodes a Base64 JSON array of words
 * from an asset into LevelInfo entries, then loads progress and picks a difficulty. init() must
 * run before any other member, since the others dereference progressInfo with !!. Progress tracks
 * the level and the row within it, and is saved after each change. Answers are compared
 * case-insensitively in daily mode or after a hint; otherwise the active IDifficulty judges them,
 * and it is chosen again whenever a level ends.
 */
package com.ts.wordly.business.game.model.language

import android.util.Base64
import com.google.gson.reflect.TypeToken
import com.ts.base.util.AssetsUtil
import com.ts.base.util.CryptoUtil
import com.ts.base.util.FileUtil
import com.ts.base.util.GsonUtil
import com.ts.wordly.App
import com.ts.wordly.business.game.model.difficulty.EasyDifficulty
import com.ts.wordly.business.game.model.difficulty.IDifficulty
import com.ts.wordly.business.game.model.difficulty.NormalDifficulty
import com.ts.wordly.business.game.model.difficulty.SuperEasyDifficulty
import com.ts.wordly.common.db.WordDatabase
import com.ts.wordly.common.model.game.LevelInfo
import com.ts.wordly.common.model.game.LevelProgressInfo
import java.nio.charset.Charset

// difficulty types: 1 normal, 2 easy, 3 super easy
abstract class AbsWordLibrary(protected val language: String, protected val isDaily: Boolean) {

    companion object {
        @JvmField
        var SUPPORT_LANGUAGE_EN = "en"
        var SUPPORT_LANGUAGE_ES = "es"
        var SUPPORT_LANGUAGE_PT = "pt"
        var SUPPORT_LANGUAGE_DE = "de"
    }

    protected var mDifficultyMode: IDifficulty? = null
    protected var progressInfo: LevelProgressInfo? = null
    protected var levelList = ArrayList<LevelInfo>()

    abstract val levelListFileName: String

    abstract val progressFileName: String?

    fun init() {
        try {
            val contentEnc = AssetsUtil
                .getContentByPath(App.Instance.getInstance()!!, levelListFileName)
            val content = String(Base64.decode(contentEnc, Base64.DEFAULT), Charset.forName("UTF-8"))
            val type = object : TypeToken<ArrayList<String>>() {}.type
            val wordArray = GsonUtil.fromJson(content, type) as ArrayList<String>
            for (word in wordArray) {
                // Prefixing the list's file name keeps the ids of one word distinct across lists
                // and stable across runs, while duplicate words within one list share an id.
                val id = CryptoUtil.getMD5Text("${levelListFileName}_$word")
                levelList.add(LevelInfo(id, word))
            }
        } catch (e: Exception) {
            // A failure is only printed, so progress still loads and a difficulty is still set
            // even when levelList stays empty or partly filled.
            e.printStackTrace()
        }
        progressInfo = initProgressInfo()
        switchDifficulty(progressInfo!!.difficulty)
    }

    /**
     * Uses progressFileName with !!, so a subclass that returns null for it must override this
     * method, as the daily library does.
     */
    open fun initProgressInfo(): LevelProgressInfo {
        return FileUtil
            .createFromLocalFile(
                App.Instance.getInstance()!!,
                progressFileName!!,
                LevelProgressInfo::class.java
            )
    }

    open fun saveProgressInfo() {
        // With a null file name this method writes nothing.
        if (progressFileName != null) {
            FileUtil.saveToLocalFile(
                App.Instance.getInstance()!!,
                progressFileName!!,
                GsonUtil.toJson(progressInfo)
            )
        }
    }

    fun clearCurrentLevelProgress() {
        currentLevel.clearProgress()
        progressInfo?.currentRowInLevel = 0
        saveProgressInfo()
    }

    val currentLevel: LevelInfo
        get() = levelList[progressInfo!!.currentLevel % levelList.size]

    val currentLevelPosition: Int
        get() = progressInfo!!.currentLevel

    fun getCurrentRowInLevel(): Int {
        return progressInfo!!.currentRowInLevel
    }

    open fun isValidWord(word: String): Boolean {
        return WordDatabase.contains(
            App.Instance.getInstance(), language, word
        )
    }

    fun isAnswerRight(userAnswer: String, isUsedHint: Boolean): Boolean {
        if (isDaily) {
            return userAnswer.lowercase() == currentLevel.answer.lowercase()
        }
        if (isUsedHint) {
            return userAnswer.lowercase() == currentLevel.answer.lowercase()
        }
        return mDifficultyMode!!.isAnswerRight(
            userAnswer,
            currentLevel.userAnswer,
            currentLevel.answer,
            language
        )
    }

    fun moveToNextRow(): Boolean {
        // With maxRow 6, rows 0 to 4 advance; at row 5 it returns false and nothing is saved.
        if (getCurrentRowInLevel() + 1 < currentLevel.maxRow) {
            progressInfo!!.currentRowInLevel += 1
            saveProgressInfo()
            return true
        }
        return false
    }

    fun moveToNextLevel(isRight: Boolean) {
        // The next difficulty is computed before the level counter moves, because it reads the
        // finished level's position, rows used and hint count.
        switchDifficulty(getDifficultyForNextLevel(isRight))
        progressInfo!!.currentLevel += 1
        progressInfo!!.currentRowInLevel = 0
        saveProgressInfo()
    }

    /**
     * Outside daily mode the first level leads to 3 and the second to 2. Otherwise a right answer
     * moves either easy mode to 1, and keeps normal at 1 unless five or more rows or three or more
     * hints were used, which give 2. A wrong answer gives 3 from either easy mode and 2 from
     * normal.
     */
    private fun getDifficultyForNextLevel(isRight: Boolean): Int {
        if (!isDaily) {
            if (currentLevelPosition == 0) {
                return 3
            }
            if (currentLevelPosition == 1) {
                return 2
            }
        }
        if (isRight) {
            if (mDifficultyMode is EasyDifficulty || mDifficultyMode is SuperEasyDifficulty) {

            } else {
                if (currentLevel.userAnswer.size >= 5) {
                    return 2
                }
                if (currentLevel.hintedTimes >= 3) {
                    return 2
                }
            }
            return 1
        }
        if (mDifficultyMode is EasyDifficulty || mDifficultyMode is SuperEasyDifficulty) {
            return 3
        }
        return 2
    }

    fun appendNewAnswer(answer: String) {
        currentLevel.appendNewAnswer(answer)
    }

    fun isPassLevelLost(): Boolean {
        // True once the recorded answers fill every row of the level.
        return currentLevel.userAnswer.size == currentLevel.maxRow
    }

    private fun switchDifficulty(difficultyType: Int) {
        // Daily mode always plays normal. A type outside 1 to 3 keeps the current mode but is
        // still stored in progressInfo.
        var theDifficulty = difficultyType
        if (isDaily) {
            theDifficulty = 1
        }
        if (theDifficulty == 1) {
            mDifficultyMode = NormalDifficulty()
        } else if (theDifficulty == 2) {
            mDifficultyMode = EasyDifficulty()
        } else if (theDifficulty == 3) {
            mDifficultyMode = SuperEasyDifficulty()
        }
        progressInfo!!.difficulty = theDifficulty
    }
}

/*
 * Forwards level state, word checks and level moves to a word library chosen by mode, and picks
 * which answer letter to reveal as a hint. `init` must be called first, because every other member
 * dereferences `mWordLibrary` with `!!`. `currentLevel` and the position getters query the library
 * on each access, so they follow `moveToNextLevel` without caching.
 */
package com.ts.wordly.business.game.model

import com.ts.wordly.business.game.model.language.AbsWordLibrary
import com.ts.wordly.business.game.model.language.EnDailyWordLibrary
import com.ts.wordly.business.game.model.language.EnNormalWordLibrary
import com.ts.wordly.common.model.game.LevelInfo

class GameViewModel {

    private var mWordLibrary: AbsWordLibrary? = null

    var isDaily = false
        private set
    fun init(isDaily: Boolean) {
        this.isDaily = isDaily
        mWordLibrary = createWordLibrary(isDaily)
        mWordLibrary?.init()
    }

    val currentLevel: LevelInfo
        get() = mWordLibrary!!.currentLevel

    val currentLevelPosition: Int
        get() = mWordLibrary!!.currentLevelPosition

    val currentRowInLevel: Int
        get() = mWordLibrary!!.getCurrentRowInLevel()

    fun isValidWord(currentRowText: String): Boolean {
        return mWordLibrary!!.isValidWord(currentRowText)
    }

    fun isAnswerRight(userAnswer: String): Boolean {
        // Tells the library whether the current level has been hinted at least once.
        return mWordLibrary!!.isAnswerRight(userAnswer, currentLevel.hintedTimes > 0)
    }

    fun moveToNextRow(): Boolean {
        return mWordLibrary!!.moveToNextRow()
    }

    fun appendNewAnswer(answer: String) {
        mWordLibrary!!.appendNewAnswer(answer)
    }

    fun moveToNextLevel(isRight: Boolean) {
        mWordLibrary!!.moveToNextLevel(isRight)
    }

    fun isPassLevelLost(): Boolean {
        return mWordLibrary!!.isPassLevelLost()
    }

    /**
     * Returns the first letter of the uppercased answer that is not in `highlightChar`, or `""` if
     * all are. For example, answer crane with `"CR"` gives `"A"`. The check is case-sensitive, so
     * `highlightChar` is expected uppercase.
     */
    fun getFirstCanHintChar(highlightChar: String): String {
        val answer = currentLevel.answer.uppercase()
        val len = answer.length
        for (i in 0 until len) {
            val ch = answer[i].toString()
            if (!highlightChar.contains(ch)) {
                return ch
            }
        }
        return ""
    }

    fun getFirstCanHintCharAndPosition(): Pair<String, Int>? {
        val answer = currentLevel.answer.uppercase()
        val usedUserAnswers = currentLevel.userAnswer
        // Skip the leading positions already guessed right or already hinted
        var charIdx = 0
        for (i in 0 until answer.length) {
            var hit = false
            for (usedAnswer in usedUserAnswers) {
                val ch = usedAnswer[i].toString().uppercase()
                if (ch == answer[i].toString()) {
                    hit = true
                    break
                }
            }
            if (hit || currentLevel.isContainsHintedPosition(i)) {
                charIdx++
            } else {
                break
            }
        }
        return if (charIdx < answer.length) {
            Pair(answer[charIdx].toString(), charIdx)
        } else {
            null
        }
    }

    fun appendHintChar(tipChar: String) {
        currentLevel.appendHintChar(tipChar)
    }

    fun appendHintCharAndPosition(position: String, tipChar: String) {
        currentLevel.appendHintCharAndPosition(position, tipChar)
    }

    fun clearCurrentLevelProgress() {
        mWordLibrary?.clearCurrentLevelProgress()
    }

    companion object {
        /**
         * Returns a new daily library in daily mode, otherwise a new normal library.
         */
        fun createWordLibrary(isDaily: Boolean): AbsWordLibrary {
            if (isDaily) {
                return EnDailyWordLibrary()
            } else {
                return EnNormalWordLibrary()
            }
        }
    }
}

/*
 * Tracks a fever game by forwarding calls to a word library. init must create that library before
 * any other member is used, because the other members dereference it with !!. From the current
 * level's guesses and hints it sorts letters into three sets: right (correctly placed), contain
 * (in the answer but misplaced) and absent. The hint helpers use those sets to choose the next
 * letter a hint can reveal.
 */
package com.ts.wordly.business.fever.model

import com.ts.wordly.business.fever.model.language.AbsFeverWordLibrary
import com.ts.wordly.business.fever.model.language.EnFeverWordLibrary
import com.ts.wordly.common.model.game.LevelInfo

class FeverViewModel {

    companion object {
        const val hintPrice = 150
        const val skipPrice = 200
        fun createWordLibrary(): AbsFeverWordLibrary {
            return EnFeverWordLibrary()
        }
    }

    private var mWordLibrary: AbsFeverWordLibrary? = null

    fun init() {
        mWordLibrary = createWordLibrary()
        mWordLibrary?.init()
    }

    /**
     * Read from the library on every access, so after moveToNextLevel it returns whatever level
     * the library now reports.
     */
    val currentLevel: LevelInfo
        get() = mWordLibrary!!.getCurrentLevel()

    fun isValidWord(currentRowText: String): Boolean {
        return mWordLibrary!!.isValidWord(currentRowText)
    }

    fun appendNewAnswer(answer: String) {
        mWordLibrary!!.appendNewAnswer(answer)
    }

    fun isAnswerRight(userAnswer: String): Boolean {
        return mWordLibrary!!.isAnswerRight(userAnswer)
    }

    fun getScore(): Int {
        return mWordLibrary!!.getScore()
    }

    fun getBestStreak(): Int {
        return mWordLibrary!!.getBestStreak()
    }

    fun getErrorTimes(): Int {
        return mWordLibrary!!.getErrorTimes()
    }

    fun incrementErrorTimes() {
        mWordLibrary!!.incrementErrorTimes(1)
    }

    fun decrementErrorTimes() {
        // Passes -1 to the same increment, which takes one error back.
        mWordLibrary!!.incrementErrorTimes(-1)
    }

    fun hasErrorTimes(): Boolean {
        // Allows up to three errors: with 2 recorded this is true, with 3 it is false.
        return getErrorTimes() < 3
    }

    fun appendHintChar(tipChar: String) {
        currentLevel.appendHintChar(tipChar)
    }

    fun resetScoreAndErrorTimes() {
        mWordLibrary!!.resetScoreAndErrorTimes()
    }

    fun incrementBestStreak() {
        mWordLibrary!!.incrementBestStreak()
    }

    fun moveToNextLevel() {
        // The score is raised before the library advances to the next level.
        mWordLibrary!!.incrementScore()
        mWordLibrary!!.moveToNextLevel()
    }

    fun getAnswerStateSet(): Triple<HashSet<String>, HashSet<String>, HashSet<String>> {
        val rightCharSet = HashSet<String>()
        val containCharSet = HashSet<String>()
        val errorCharSet = HashSet<String>()

        // Each guess is compared position by position with the uppercased answer, and letters past
        // the answer's length are skipped. For answer APPLE and guess PAPER: P at 0 goes to
        // contain, A at 1 to contain, P at 2 is right and leaves contain, E at 3 goes to contain
        // and R goes to error. The result is right {P}, contain {A, E}, error {R}.
        val answer = currentLevel.answer.uppercase()
        currentLevel.userAnswer.forEach {
            for (i in it.indices) {
                if (i >= answer.length) {
                    break
                }
                val c = it[i].toString().uppercase()
                when {
                    c == answer[i].toString() -> {
                        rightCharSet.add(c)
                        // A letter that is right at any position never also ends up in contain,
                        // whatever order the guesses come in.
                        containCharSet.remove(c)
                    }
                    answer.contains(c) -> {
                        if(!rightCharSet.contains(c)){
                            containCharSet.add(c)
                        }
                    }
                    else -> {
                        errorCharSet.add(c)
                    }
                }
            }
        }

        // Hinted letters count as contained unless they are already right.
        currentLevel.getHintedCharacters().forEach {
            val element = it.toString().uppercase()
            if (!rightCharSet.contains(element)) {
                containCharSet.add(element)
            }
        }

        currentLevel.getHintedPositionMap().forEach {
            // Hinted positions force their letter into right.
            val element = it.value.uppercase()
            rightCharSet.add(element)
            containCharSet.remove(element)
        }
        return Triple(rightCharSet, containCharSet, errorCharSet)
    }

    fun getFirstCanHintChar(): String {
        // Returns the first answer letter that is neither right nor contained. For APPLE with
        // right {P} and contain {A, E} this is L, and it is an empty string once every letter is
        // known.
        val (rightCharSet, containCharSet) = getAnswerStateSet()
        val answer = currentLevel.answer.uppercase()
        answer.forEach {
            val c = it.toString()
            if (!rightCharSet.contains(c) && !containCharSet.contains(c)) {
                return c
            }
        }
        return ""
    }

    fun getFirstCanHintCharAndPosition(): Pair<String, Int>? {
        // Only the right set matters here, and it is checked by letter, not by position. For APPLE
        // with right {P} the result is (A, 0), and it is null once every letter of the answer is
        // right.
        val (rightCharSet) = getAnswerStateSet()
        val answer = currentLevel.answer.uppercase()
        answer.forEachIndexed { index, cc ->
            val c = cc.toString()
            if (!rightCharSet.contains(c)) {
                return Pair(c, index)
            }
        }
        return null
    }

    fun appendHintCharAndPosition(position: String, tipChar: String) {
        currentLevel.appendHintCharAndPosition(position,tipChar)
    }
}

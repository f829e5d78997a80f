/*
 * Holds one level's answer plus the player's saved state: guesses, letter hints, hinted positions
 * and a generated keyboard letter set. Most accessors first call initFromDBIfCan, which loads the
 * stored record by levelId once. Mutators then write the whole object back through LevelInfoDAO.
 * Hinted positions persist as a flat string and are rebuilt into a transient map on each read.
 */
package com.ts.wordly.common.model.game

import com.ts.wordly.App
import com.ts.wordly.common.db.LevelInfoDAO
import java.util.Locale
import java.util.Random
import java.util.TreeMap

class LevelInfo(var levelId: String, var answer: String) {
    /**
     * Null means not yet loaded; initFromDBIfCan uses this as its load flag.
     */
    private var userAnswerList: ArrayList<String>? = null
    private var feverKeycodeList: ArrayList<String>? = null
    private var hintedCharacters: String = ""
    private var hintedPosition: String = "" //one char refer to one positon, the number count is x2
    /**
     * Derived cache of hintedPosition, excluded from JVM serialization and rebuilt on every
     * getHintedPositionMap call.
     */
    @Transient
    private var hintedPositionFinishCharMap = TreeMap<String, String>()

    val maxColumn: Int get() = answer.length

    /**
     * One row more than letters, e.g. a 5-letter answer gives 6 rows.
     */
    val maxRow: Int get() = maxColumn + 1

    val userAnswer: ArrayList<String> get() {
        initFromDBIfCan()
        return userAnswerList!!
    }

    val lastUserAnswer: String get() {
        initFromDBIfCan()
        return if (userAnswerList!!.size == 0) "" else userAnswerList!![userAnswerList!!.size - 1]
    }

    fun getFeverKeycodeList(): ArrayList<String> {
        initFromDBIfCan()
        // Built only when empty after loading, then saved, so later calls return the same stored
        // set.
        if (feverKeycodeList!!.size == 0) {
            answer.toCharArray().forEach {
                feverKeycodeList!!.add(it.toString().uppercase(Locale.ROOT))
            }
            val randomSelectList = arrayOf(
                "Q",
                "W",
                "E",
                "R",
                "T",
                "Y",
                "U",
                "I",
                "O",
                "P",
                "A",
                "S",
                "D",
                "F",
                "G",
                "H",
                "J",
                "K",
                "L",
                "Z",
                "X",
                "C",
                "V",
                "B",
                "N",
                "M"
            )
            val random = Random()
            // Adds random letters not yet present until three extras exist, e.g. answer "APPLE"
            // gives A,P,P,L,E plus 3 others for 8 keys; repeated answer letters stay duplicated
            // and count toward the size.
            do {
                val randomData = randomSelectList[random.nextInt(26)]
                if (!feverKeycodeList!!.contains(randomData)) {
                    feverKeycodeList!!.add(randomData)
                }
            } while (feverKeycodeList!!.size < answer.length + 3)
            // Shuffling hides the answer's letter order on the keyboard.
            feverKeycodeList!!.shuffle()
            LevelInfoDAO.getInstance(App.Instance.instance!!).doCreateOrUpdate(this)
        }
        return feverKeycodeList!!
    }

    fun getHintedCharacters(): String {
        initFromDBIfCan()
        return hintedCharacters
    }

    fun setHintedCharacters(str: String) {
        hintedCharacters = str;
    }

    fun isContainsHintedPosition(index: Int): Boolean {
        return getHintedPositionMap().keys.contains(index.toString())
    }

    fun getHintedPositionValue(index: Int): String? {
        return if (isContainsHintedPosition(index))  getHintedPositionMap()[index.toString()] else null
    }

    fun getHintedPositionMap(): TreeMap<String, String> {
        initFromDBIfCan()
        // Empty or odd-length strings skip parsing and leave the map as it was; otherwise "2A4B"
        // yields "2"->"A" and "4"->"B".
        if (hintedPosition.isNotEmpty() && (hintedPosition.length % 2) == 0) {
            hintedPositionFinishCharMap.clear()
            for (index in 0 until hintedPosition.length step 2) {
                hintedPositionFinishCharMap[hintedPosition[index].toString()] =
                    hintedPosition[index + 1].toString()
            }
        }
        return hintedPositionFinishCharMap
    }

    val hintedTimes: Int get() {
        // Letter hints plus position hints, e.g. hintedCharacters "AB" and two positions give 4.
        return getHintedCharacters().length + getHintedPositionMap().size;
    }

    fun appendNewAnswer(answer: String) {
        userAnswer.add(answer)
        LevelInfoDAO.getInstance(App.Instance.instance!!).doCreateOrUpdate(this)
    }

    fun appendHintChar(hintChar: String) {
        setHintedCharacters(getHintedCharacters() + hintChar)
        LevelInfoDAO.getInstance(App.Instance.instance!!).doCreateOrUpdate(this)
    }

    fun appendHintCharAndPosition(position: String, tipChar: String) {
        // The flat string is what persists, and the map is rebuilt from it by the call below, so
        // position and tipChar each need to be one character to keep pairs aligned.
        hintedPosition += position + tipChar
        getHintedPositionMap()[position] = tipChar;
        LevelInfoDAO.getInstance(App.Instance.instance!!).doCreateOrUpdate(this)
    }

    private fun initFromDBIfCan() {
        // A missing record or missing lists fall back to empty lists, after which no further
        // lookup happens for this instance.
        if (userAnswerList == null) {
            val savedLevelInfo =
                LevelInfoDAO.getInstance(App.Instance.instance!!).findById(levelId);
            savedLevelInfo?.also { it ->
                userAnswerList = it.userAnswerList
                hintedCharacters = it.hintedCharacters
                hintedPosition = it.hintedPosition
                feverKeycodeList = it.feverKeycodeList
            }
            if (userAnswerList == null) {
                userAnswerList = ArrayList()
            }
            if (feverKeycodeList == null) {
                feverKeycodeList = ArrayList<String>()
            }
        }
    }

    fun clearProgress() {
        // When already loaded, lists are cleared rather than nulled, so the deleted record is not
        // reloaded and the next getFeverKeycodeList call generates and saves a new key set.
        userAnswerList?.clear()
        feverKeycodeList?.clear()
        hintedCharacters = ""
        hintedPosition = ""
        hintedPositionFinishCharMap.clear()
        LevelInfoDAO.getInstance(App.Instance.instance!!).removeById(levelId)
    }
}

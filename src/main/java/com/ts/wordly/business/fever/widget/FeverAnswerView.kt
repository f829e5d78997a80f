/*
 * Shows the player's guess as a horizontal row of FeverTextView cells, one per answer column, and
 * keeps mCurrentRowCharList in step with the child views by index. setViewModel builds the row
 * from the current level and pre-fills letters already known to be right. Typed letters fill the
 * first empty slot. Tapping a letter clears it and every later cell that is not yet right, and
 * those letters go back over EventBus in a FeverRemoveKeycodeEvent. After a guess,
 * showResultForLastAnswer marks positional matches and returns a state code, while showRightAnswer
 * and setHintChar reveal letters. Every method except the constructor dereferences mViewModel with
 * !!, so setViewModel must run first.
 */
package com.ts.wordly.business.fever.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.ts.base.util.DevicesUtil
import com.ts.wordly.business.fever.model.FeverViewModel
import com.ts.wordly.common.model.event.FeverRemoveKeycodeEvent
import com.ts.wordly.common.music.SoundManager
import java.util.Locale
import org.greenrobot.eventbus.EventBus

class FeverAnswerView: LinearLayout, View.OnClickListener {

    private var mViewModel: FeverViewModel? = null

    /**
     * Holds one entry per cell, at the same index as its child view. Letters are stored uppercase,
     * and emptyChar marks a slot with no letter.
     */
    private val mCurrentRowCharList = ArrayList<String>()

    companion object {
        // Because this is a space, the trim in getCurrentRowText only drops empty slots at the two
        // ends of the row.
        val emptyChar = " "

        // Shared by all instances and read by FeverKeyboardView to size its keys. It stays 0 until
        // initUIForCurrentLevel runs.
        var cellWH = 0F
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        orientation = HORIZONTAL;
    }

    fun setViewModel(viewModel: FeverViewModel?) {
        mViewModel = viewModel

        initUIForCurrentLevel()
    }

    fun initUIForCurrentLevel() {
        // Clearing both the views and the list keeps child indexes and slot indexes aligned.
        removeAllViews()
        mCurrentRowCharList.clear()

        val MAX_COL = mViewModel!!.currentLevel.maxColumn
        val s8 = resources.getDimension(com.ts.base.R.dimen.s8).toInt()
        val totalWidth = DevicesUtil.getScreenWidth(context) - resources.getDimension(com.ts.base.R.dimen.s50)
        // This divides the usable width evenly, allowing for s8 gaps. For example, with totalWidth
        // 1000, s8 = 8 and MAX_COL 5, the result is (1000 - 32) / 5 = 193.6.
        val resultCellWH = (totalWidth - (MAX_COL - 1) * s8) / MAX_COL
        // This sizes a cell as if 4.5 cells and 3.5 gaps filled the width, and then the smaller of
        // the two sizes is kept. With a screen of 1050, s50 = 50 and s8 = 8, the value is 216.
        // Five columns therefore use 193.6, while three columns use 216 rather than 328.
        cellWH =
            (DevicesUtil.getScreenWidth(context).toFloat() - resources.getDimension(com.ts.base.R.dimen.s50) - s8 * 3.5f) / 4.5f
        if (cellWH > resultCellWH) {
            cellWH = resultCellWH
        }

        val answer = mViewModel!!.currentLevel.answer
        val (rightAnswer) = mViewModel!!.getAnswerStateSet()
        // The answer is indexed up to MAX_COL - 1, so it must be at least maxColumn characters
        // long.
        for (index in 0 until MAX_COL) {
            val view = FeverTextView(context)
            view.setTextSize(cellWH)
            view.setOnClickListener(this)
            // Letters already in rightAnswer are pre-filled, and the match is on uppercase.
            if (rightAnswer.contains(answer[index].toString().uppercase(Locale.ROOT))) {
                view.text = answer[index].toString().uppercase(Locale.ROOT)
                view.setState(FeverTextView.STATE_RIGHT, false)
                mCurrentRowCharList.add(answer[index].toString().uppercase(Locale.ROOT))
            } else {
                mCurrentRowCharList.add(emptyChar)
            }

            val lp = LayoutParams(cellWH.toInt(), cellWH.toInt())
            // Gaps go only between cells, so the row width is MAX_COL * cellWH + (MAX_COL - 1) *
            // s8.
            if (index < MAX_COL -1) {
                lp.rightMargin = s8
            }
            addView(view, lp)
        }
    }

    /**
     * The result is lowercased, and empty slots inside the row stay as spaces. For example, ["C",
     * " ", "T"] gives "c t".
     */
    public fun getCurrentRowText() = mCurrentRowCharList.joinToString("") { it }.lowercase(Locale.ROOT).trim()

    /**
     * This writes only the slot list, not any cell's text, and it does nothing when no slot is
     * empty.
     */
    fun addCharByKeycode(keycode: String) {
        for (index in 0 until mCurrentRowCharList.size) {
            if (mCurrentRowCharList[index] != emptyChar) {
                continue
            }
            mCurrentRowCharList[index] = keycode.uppercase(Locale.ROOT)
            return
        }
    }

    /**
     * Returns the cell that addCharByKeycode would fill next, or null when the row is full.
     */
    fun findEmptyAnswerViewByKeycode(): FeverTextView? {
        for (index in 0 until mCurrentRowCharList.size) {
            if (mCurrentRowCharList[index] == emptyChar) {
                return getChildAt(index) as FeverTextView
            }
        }
        return null
    }

    fun isFillFull(): Boolean {
        for (char in mCurrentRowCharList) {
            if (char == emptyChar) {
                return false
            }
        }
        return true
    }

    fun isFillFullAndRight(): Boolean {
        if (isFillFull()) {
            val currentRowOneWord = getCurrentRowText()
            val answer = mViewModel!!.currentLevel.answer
            // A full row has no spaces, so the comparison is of whole words, ignoring case.
            return currentRowOneWord.uppercase(Locale.ROOT) == answer.uppercase(Locale.ROOT)
        }
        return false
    }

    /**
     * The search is by letter, so the first slot holding the tapped letter is cleared from, which
     * may not be the tapped cell. For a row "L", "L", tapping the second L clears from index 0.
     */
    override fun onClick(view: View) {
        val textView = view as FeverTextView
        val text = textView.text.uppercase(Locale.ROOT)
        var indexFound = -1
        for (index in 0 until mCurrentRowCharList.size) {
            if (mCurrentRowCharList[index] == text) {
                indexFound = index
                break
            }
        }
        if (indexFound >= 0) {
            clearAllAnswer(indexFound)
            SoundManager.playSound(SoundManager.SOUND_KB_DELETE);
        }
    }

    /**
     * Cells already in the right state are skipped and keep their letters. The event is posted
     * only when at least one letter was taken back.
     */
    fun clearAllAnswer(startIndex: Int) {
        val removeKeycodeList = ArrayList<String>()

        for (index in startIndex until mCurrentRowCharList.size) {
            val textView = getChildAt(index) as FeverTextView
            if (!textView.isRightState()) {
                textView.setState(FeverTextView.STATE_EMPTY)
                removeKeycodeList.add(mCurrentRowCharList[index])
                mCurrentRowCharList[index] = emptyChar
                textView.text = mCurrentRowCharList[index]
            }
        }

        if (removeKeycodeList.size > 0) {
            EventBus.getDefault().post(FeverRemoveKeycodeEvent(removeKeycodeList))
        }
    }

    /**
     * Letters are compared position by position and case-sensitively, and each newly matched cell
     * turns right. The loop runs over lastAnswer's length, so lastAnswer must not be longer than
     * answer. For the answer CAT and the guess CUT with C already right, only T is new, so
     * STATE_RIGHT is returned.
     */
    fun showResultForLastAnswer(): Int {
        val answerResult: Int
        val lastAnswer = mViewModel!!.currentLevel.lastUserAnswer
        val answer = mViewModel!!.currentLevel.answer
        var isRight = false
        for (index in 0 until lastAnswer.length) {
            if (lastAnswer[index] == answer[index]) {
                val textView = getChildAt(index) as FeverTextView
                if (!textView.isRightState()) {
                    textView.setState(FeverTextView.STATE_RIGHT)
                    isRight = true
                }
            }
        }
        // This runs after marking, so cells that just turned right keep their letters and only the
        // other guessed letters are returned.
        clearAllAnswer(0)
        if (isRight) {
            answerResult = FeverTextView.STATE_RIGHT
        } else {
            // No new positional match: STATE_EXIST if any guessed letter occurs anywhere in the
            // answer (case-insensitive), else STATE_NOT_EXIST.
            var isExist = false
            for (index in 0 until lastAnswer.length) {
                if (answer.uppercase(Locale.ROOT).contains(lastAnswer[index].toString().uppercase(Locale.ROOT))) {
                    isExist = true
                }
            }
            answerResult = if (isExist) {
                FeverTextView.STATE_EXIST
            } else {
                FeverTextView.STATE_NOT_EXIST
            }
        }
        return answerResult
    }

    /**
     * The guess is cleared first, and then each cell not yet right gets its answer letter and the
     * right state. mCurrentRowCharList is not written here.
     */
    fun showRightAnswer() {
        clearAllAnswer(0)
        val answer = mViewModel!!.currentLevel.answer
        for (index in 0 until answer.length) {
            val textView = getChildAt(index) as FeverTextView
            if (!textView.isRightState()) {
                textView.text = answer[index].toString().uppercase(Locale.ROOT)
                textView.setState(FeverTextView.STATE_NORMAL)
                textView.setState(FeverTextView.STATE_RIGHT)
            }
        }
    }

    /**
     * Sets both the cell and its slot, replacing any guessed letter the slot held. A cell already
     * right is left unchanged.
     */
    fun setHintChar(index: Int, char: String) {
        val textView = getChildAt(index) as FeverTextView
        if (!textView.isRightState()) {
            textView.text = char.uppercase(Locale.ROOT)
            textView.setState(FeverTextView.STATE_NORMAL)
            textView.setState(FeverTextView.STATE_RIGHT)
            mCurrentRowCharList[index] = char.uppercase(Locale.ROOT)
        }
    }
}

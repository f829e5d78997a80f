package com.ts.wordly.business.game.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.ts.base.util.DevicesUtil
import com.ts.wordly.business.game.model.GameViewModel
import com.ixretra.wordaily.word.chanllenge.R
import java.util.Locale

/**
 * The guess grid: maxRow rows of maxColumn cells, each row a LinearLayout with id rowLL (the
 * tutorial finds the first row by it). Letters are typed into the level's current row;
 * mCurrentRowCharList holds them in cell order.
 */
class AnswerView: LinearLayout {

    private var mViewModel: GameViewModel? = null

    private val mCurrentRowCharList = ArrayList<String>()

    private var mMaxRow = 0
    private var mMaxCol = 0
    private var mSpace = 0

    /** The cell size the screen width allows, the one GuideHelper gives its row too. */
    private var mCellWH = 0F

    /** The cell size shown, smaller than mCellWH when the rows do not fit the height. */
    private var mShownCellWH = 0F

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        orientation = VERTICAL
    }

    fun setViewModel(viewModel: GameViewModel) {
        mViewModel = viewModel

        createLayoutForCurrentLevel()
    }

    /**
     * Builds empty rows for the current level.
     */
    fun createLayoutForCurrentLevel() {
        removeAllViews()
        mCurrentRowCharList.clear()

        val level = mViewModel!!.currentLevel
        mMaxRow = level.maxRow
        mMaxCol = level.maxColumn
        mSpace = resources.getDimension(com.ts.base.R.dimen.s2).toInt()
        // As in GuideHelper: the width less s40 shared by the columns, but never larger than a
        // cell of a 4.5-column row.
        val totalWidth = DevicesUtil.getScreenWidth(context) - resources.getDimension(com.ts.base.R.dimen.s40)
        val fitWidth = (totalWidth - (mMaxCol - 1) * mSpace) / mMaxCol
        val maxWidth = (totalWidth - 3.5f * mSpace) / 4.5f
        mCellWH = if (fitWidth > maxWidth) maxWidth else fitWidth
        mShownCellWH = mCellWH

        for (row in 0 until mMaxRow) {
            val rowLL = LinearLayout(context)
            rowLL.id = R.id.rowLL
            for (col in 0 until mMaxCol) {
                val cell = AnswerTextView(context)
                cell.setTextSize(mCellWH)
                val cellLP = LayoutParams(mCellWH.toInt(), mCellWH.toInt())
                if (col < mMaxCol - 1) {
                    cellLP.rightMargin = mSpace
                }
                rowLL.addView(cell, cellLP)
            }
            val rowLP = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            if (row > 0) {
                rowLP.topMargin = mSpace
            }
            addView(rowLL, rowLP)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // On a short screen the cells shrink so that every row fits the height given.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && mMaxRow > 0) {
            val height = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom
            val fitWH = (height - (mMaxRow - 1) * mSpace) / mMaxRow.toFloat()
            val cellWH = if (fitWH < mCellWH) fitWH else mCellWH
            if (cellWH.toInt() != mShownCellWH.toInt()) {
                resizeCells(cellWH)
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun resizeCells(cellWH: Float) {
        mShownCellWH = cellWH
        for (row in 0 until childCount) {
            val rowLL = getChildAt(row) as LinearLayout
            for (col in 0 until rowLL.childCount) {
                val cell = rowLL.getChildAt(col) as AnswerTextView
                cell.setTextSize(cellWH)
                cell.layoutParams.width = cellWH.toInt()
                cell.layoutParams.height = cellWH.toInt()
            }
        }
    }

    private fun getCell(row: Int, col: Int): AnswerTextView {
        return (getChildAt(row) as LinearLayout).getChildAt(col) as AnswerTextView
    }

    private fun getCurrentRow(): Int = mViewModel!!.currentRowInLevel

    /**
     * Fills the rows already answered with their letters and colours, without animation. Typing
     * starts again on an empty current row.
     */
    fun restoreLayoutForUserAnswer() {
        mCurrentRowCharList.clear()
        val level = mViewModel!!.currentLevel
        val userAnswers = level.userAnswer
        for (row in 0 until userAnswers.size) {
            if (row >= mMaxRow) {
                break
            }
            val guess = userAnswers[row].uppercase(Locale.ROOT)
            val states = getRowStates(guess, level.answer.uppercase(Locale.ROOT))
            for (col in 0 until mMaxCol) {
                val cell = getCell(row, col)
                cell.exitHintMode()
                cell.setText(if (col < guess.length) guess[col].toString() else "", false)
                cell.setState(states[col], false)
            }
        }
    }

    /**
     * Marks the current row as the one being typed and shows the hinted letters, dimmed, in its
     * empty cells. A row already answered (a lost level) is left as it is.
     */
    fun focusCurrentRow() {
        val row = getCurrentRow()
        if (row >= mMaxRow || row < mViewModel!!.currentLevel.userAnswer.size) {
            return
        }
        for (col in 0 until mMaxCol) {
            getCell(row, col).setState(AnswerTextView.STATE_NORMAL_FOCUS, false)
        }
        for (col in mCurrentRowCharList.size until mMaxCol) {
            showHintIfCan(col)
        }
    }

    /**
     * Shows the letter hinted at col, dimmed, if that position was hinted.
     */
    private fun showHintIfCan(col: Int) {
        val hintChar = mViewModel!!.currentLevel.getHintedPositionValue(col) ?: return
        getCell(getCurrentRow(), col).markToHintText(hintChar.uppercase(Locale.ROOT))
    }

    /**
     * A letter fills the next empty cell of the current row; "DEL" clears the last filled one.
     */
    fun onKeyboardClick(keycode: String) {
        val row = getCurrentRow()
        if (keycode == "DEL") {
            if (mCurrentRowCharList.isEmpty()) {
                return
            }
            val col = mCurrentRowCharList.size - 1
            mCurrentRowCharList.removeAt(col)
            getCell(row, col).setText("")
            showHintIfCan(col)
        } else {
            // Letters typed after the row is full are ignored.
            val col = mCurrentRowCharList.size
            if (col >= mMaxCol) {
                return
            }
            val letter = keycode.uppercase(Locale.ROOT)
            mCurrentRowCharList.add(letter)
            val cell = getCell(row, col)
            cell.exitHintMode()
            cell.setText(letter)
        }
    }

    val isFullInCurrentRow: Boolean
        get() = mCurrentRowCharList.size == mMaxCol

    /**
     * The letters typed in the current row, lowercase.
     */
    val currentRowText: String
        get() = mCurrentRowCharList.joinToString("").lowercase(Locale.ROOT)

    /**
     * Colours the current row: a letter in place is right, one elsewhere in the answer exists, and
     * a repeated letter counts once per answer letter. A guess taken as right (the easier
     * difficulties take some other words) is coloured all right. The typed letters are done with.
     *
     * @return 1001 when a letter is in place, 1002 when one only exists, else 1003
     */
    fun showCurrentRowResult(isRight: Boolean): Int {
        val row = getCurrentRow()
        val guess = mCurrentRowCharList.joinToString("")
        val states = if (isRight) {
            IntArray(mMaxCol) { AnswerTextView.STATE_RIGHT }
        } else {
            getRowStates(guess, mViewModel!!.currentLevel.answer.uppercase(Locale.ROOT))
        }
        for (col in 0 until mMaxCol) {
            val cell = getCell(row, col)
            cell.exitHintMode()
            cell.setState(states[col])
        }
        mCurrentRowCharList.clear()
        return when {
            states.contains(AnswerTextView.STATE_RIGHT) -> AnswerTextView.STATE_RIGHT
            states.contains(AnswerTextView.STATE_EXIST) -> AnswerTextView.STATE_EXIST
            else -> AnswerTextView.STATE_NOT_EXIST
        }
    }

    /**
     * The state of each cell of a guess, both strings uppercase. For example, SMART against START
     * gives right, not exist, right, right, right.
     */
    private fun getRowStates(guess: String, answer: String): IntArray {
        val states = IntArray(mMaxCol) { AnswerTextView.STATE_NOT_EXIST }
        // Answer letters not matched in place, each of which one guess letter elsewhere can take.
        val rest = ArrayList<Char>()
        for (col in 0 until mMaxCol) {
            if (col < guess.length && col < answer.length && guess[col] == answer[col]) {
                states[col] = AnswerTextView.STATE_RIGHT
            } else if (col < answer.length) {
                rest.add(answer[col])
            }
        }
        for (col in 0 until mMaxCol) {
            if (states[col] != AnswerTextView.STATE_RIGHT && col < guess.length && rest.remove(guess[col])) {
                states[col] = AnswerTextView.STATE_EXIST
            }
        }
        return states
    }

    /**
     * Clears the letters typed in the current row; hinted positions show their hint again.
     */
    fun clearCurrentRow(withAnimation: Boolean = false) {
        val row = getCurrentRow()
        for (col in 0 until mCurrentRowCharList.size) {
            getCell(row, col).setText("", withAnimation)
            showHintIfCan(col)
        }
        mCurrentRowCharList.clear()
    }

    /**
     * Shows a hinted letter, dimmed, at position in the current row, unless a letter is typed
     * there.
     */
    fun setHintMode(position: Int, letter: String) {
        if (position < mCurrentRowCharList.size) {
            return
        }
        getCell(getCurrentRow(), position).markToHintText(letter.uppercase(Locale.ROOT))
    }
}

package com.ts.wordly.business.game.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.ts.wordly.business.fever.model.FeverViewModel
import com.ts.wordly.business.game.model.GameViewModel
import com.ts.wordly.common.model.event.KeyboardClickEvent
import com.ts.wordly.common.music.SoundManager
import com.ixretra.wordaily.word.chanllenge.R
import java.util.Locale
import org.greenrobot.eventbus.EventBus

/**
 * QWERTY keyboard in three rows, the delete key at the end of the last. A key shows the best
 * state its letter has reached in the level: right, exist or not exist (AnswerTextView's states).
 */
class KeyboardView: LinearLayout, View.OnClickListener {

    companion object {
        private val KEY_ROWS = arrayOf("QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM")
    }

    private var mViewModel: GameViewModel? = null

    /** Keys by uppercase letter, in keyboard order. */
    private val mKeyMap = LinkedHashMap<String, KeyboardTextView>()

    /** The state of each coloured key; a letter missing here is a plain key. */
    private val mKeyStateMap = HashMap<String, Int>()

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        orientation = VERTICAL
        initKeys()
    }

    private fun initKeys() {
        // Key sizes come from the keys themselves; s2 either side of ten keys is the s40 they
        // leave free of the screen width.
        val keyMargin = resources.getDimension(com.ts.base.R.dimen.s2).toInt()
        val rowSpace = resources.getDimension(com.ts.base.R.dimen.s8).toInt()
        for (index in KEY_ROWS.indices) {
            val rowLL = LinearLayout(context)
            rowLL.gravity = Gravity.CENTER_HORIZONTAL
            for (char in KEY_ROWS[index]) {
                val keyView = KeyboardTextView(context, null)
                keyView.text = char.toString()
                keyView.gravity = Gravity.CENTER
                keyView.setPadding(0, 0, 0, 0)
                // No raised shadow on press; the key shrinks instead.
                keyView.stateListAnimator = null
                keyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
                keyView.typeface = Typeface.DEFAULT_BOLD
                keyView.setOnClickListener(this)
                mKeyMap[char.toString()] = keyView
                rowLL.addView(keyView, createKeyLayoutParams(keyMargin))
            }
            if (index == KEY_ROWS.size - 1) {
                val delView = KeyboardDelImageView(context, null)
                delView.setBackgroundResource(R.drawable.bg_key_normal)
                delView.setImageResource(R.drawable.ic_key_del)
                delView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                delView.setOnClickListener(this)
                rowLL.addView(delView, createKeyLayoutParams(keyMargin))
            }
            val rowLP = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            if (index > 0) {
                rowLP.topMargin = rowSpace
            }
            addView(rowLL, rowLP)
        }
        showKeyStates()
    }

    private fun createKeyLayoutParams(keyMargin: Int): LayoutParams {
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        lp.leftMargin = keyMargin
        lp.rightMargin = keyMargin
        return lp
    }

    fun setViewModel(viewModel: GameViewModel) {
        mViewModel = viewModel
    }

    /**
     * Colours the keys from the level's guesses and hints. passed: the last guess was taken as
     * right, so its letters are all right, as the grid shows it.
     */
    fun resetKeyBackground(passed: Boolean = false) {
        mKeyStateMap.clear()
        val level = mViewModel!!.currentLevel
        val answer = level.answer.uppercase(Locale.ROOT)
        val userAnswers = level.userAnswer
        for (row in 0 until userAnswers.size) {
            val guess = userAnswers[row].uppercase(Locale.ROOT)
            val isLastPassed = passed && row == userAnswers.size - 1
            for (col in guess.indices) {
                val letter = guess[col].toString()
                val state = when {
                    isLastPassed || (col < answer.length && guess[col] == answer[col]) -> AnswerTextView.STATE_RIGHT
                    answer.contains(letter) -> AnswerTextView.STATE_EXIST
                    else -> AnswerTextView.STATE_NOT_EXIST
                }
                raiseKeyState(letter, state)
            }
        }
        // Letters hinted as in the word exist; letters hinted at a position are right.
        for (char in level.getHintedCharacters()) {
            raiseKeyState(char.toString().uppercase(Locale.ROOT), AnswerTextView.STATE_EXIST)
        }
        for (hintChar in level.getHintedPositionMap().values) {
            raiseKeyState(hintChar.uppercase(Locale.ROOT), AnswerTextView.STATE_RIGHT)
        }
        showKeyStates()
    }

    /**
     * Keeps the better of a key's states. The state codes rank by value: right (1001) before exist
     * (1002) before not exist (1003).
     */
    private fun raiseKeyState(letter: String, state: Int) {
        val oldState = mKeyStateMap[letter]
        if (oldState == null || state < oldState) {
            mKeyStateMap[letter] = state
        }
    }

    private fun showKeyStates() {
        mKeyMap.forEach { (letter, keyView) ->
            when (mKeyStateMap[letter]) {
                AnswerTextView.STATE_RIGHT -> keyView.setBackgroundResource(R.drawable.bg_key_right)
                AnswerTextView.STATE_EXIST -> keyView.setBackgroundResource(R.drawable.bg_key_exist)
                AnswerTextView.STATE_NOT_EXIST -> keyView.setBackgroundResource(R.drawable.bg_key_not_exist)
                else -> keyView.setBackgroundResource(R.drawable.bg_key_normal)
            }
            if (mKeyStateMap.containsKey(letter)) {
                keyView.setTextColor(Color.WHITE)
            } else {
                keyView.setTextColor(resources.getColor(R.color.key_text))
            }
        }
    }

    /**
     * The uppercase letters whose keys show right or exist, in keyboard order.
     */
    fun getHighlightChar(): String {
        val sb = StringBuilder()
        mKeyMap.keys.forEach {
            val state = mKeyStateMap[it]
            if (state == AnswerTextView.STATE_RIGHT || state == AnswerTextView.STATE_EXIST) {
                sb.append(it)
            }
        }
        return sb.toString()
    }

    /**
     * Marks a hinted letter's key right (1001) or exist (1002); a better state already shown stays.
     */
    fun appendHintChar(hintChar: String, state: Int) {
        raiseKeyState(hintChar.uppercase(Locale.ROOT), state)
        showKeyStates()
    }

    /**
     * The price of a hint in gold, the same as in fever mode.
     */
    fun getHintGoldCount(): Int = FeverViewModel.hintPrice

    //-----------------------------clicklistener-------------------------------
    override fun onClick(view: View) {
        // Only announces the key. Filling the answer row is handled by the event receivers.
        if (view is KeyboardDelImageView) {
            SoundManager.playSound(SoundManager.SOUND_KB_DELETE)
            EventBus.getDefault().post(KeyboardClickEvent("DEL"))
        } else {
            SoundManager.playSound(SoundManager.SOUND_KB_PRESS)
            val keyView = view as KeyboardTextView
            EventBus.getDefault().post(KeyboardClickEvent(keyView.text.toString().uppercase(Locale.ROOT)))
        }
    }
}

/*
 * Builds a two-row letter keyboard for the current level and reports key taps over EventBus as
 * FeverKeyboardClickEvent. Letters known to be right or absent get no key, and letters known to be
 * present start in STATE_EXIST. Row 1 takes up to mMaxCol keys, and the rest go to row 2. Keys are
 * sized from FeverAnswerView.cellWH. Pressed keys are hidden through hideByKeycode and shown again
 * through onRemovedKeycode, while mTextMap links each keycode to one key view for hiding, hints
 * and getExistChar. The row layouts are found in onFinishInflate, so setViewModel must come after
 * inflation.
 */
package com.ts.wordly.business.fever.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.ts.wordly.business.fever.model.FeverViewModel
import com.ts.wordly.common.model.event.FeverKeyboardClickEvent
import com.ts.wordly.common.music.SoundManager
import com.ixretra.wordaily.word.chanllenge.R
import java.util.Locale
import org.greenrobot.eventbus.EventBus

class FeverKeyboardView: RelativeLayout, View.OnClickListener {

    private var mRootView: ViewGroup

    private var mRow1LL: LinearLayout? = null
    private var mRow2LL: LinearLayout? = null

    private val mTextMap = HashMap<String, FeverTextView>()

    private var mViewModel: FeverViewModel? = null

    private var mMaxCol = 0

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        // Inflated without a parent; onFinishInflate attaches it.
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_fever_keyboard, null, false) as ViewGroup
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        addView(mRootView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        mRow1LL = mRootView.findViewById(R.id.row1LL)
        mRow2LL = mRootView.findViewById(R.id.row2LL)
    }

    fun setViewModel(feverViewModel: FeverViewModel) {
        mViewModel = feverViewModel
        initUIForCurrentLevel()
    }

    fun initUIForCurrentLevel() {
        val answer = mViewModel!!.currentLevel.answer
        // One more than the answer length, capped at 5. For example, CAT gives 4, and HOUSE gives
        // 6, which is capped to 5. Row 2 has no limit.
        mMaxCol = answer.length + 1
        if (mMaxCol > 5) {
            mMaxCol = 5
        }

        resetKeyboard()
    }

    fun resetKeyboard() {
        mRow1LL!!.removeAllViews()
        mRow2LL!!.removeAllViews()
        mTextMap.clear()

        val feverKeycodeList = mViewModel!!.currentLevel.getFeverKeycodeList()
        val (rightAnswer, existAnswer, absentAnswer) = mViewModel!!.getAnswerStateSet()
        val keyMargin = resources.getDimension(com.ts.base.R.dimen.s2).toInt()
        for (index in 0 until feverKeycodeList.size) {
            val keycode = feverKeycodeList[index]

            //rule 1: 如果存在于正确结果中，跳过
            if (rightAnswer.contains(keycode) || absentAnswer.contains(keycode)) {
                continue
            }

            val ll = if ((mRow1LL!!.childCount < mMaxCol)) {
                //放到第一行
                mRow1LL
            } else {
                mRow2LL
            }
            val textView = FeverTextView(context)
            textView.text = keycode
            val statusCode = if (existAnswer.contains(keycode)) {
                FeverTextView.STATE_EXIST
            } else {
                FeverTextView.STATE_NORMAL
            }
            textView.setState(statusCode)
            textView.setTextSize(FeverAnswerView.cellWH)
            textView.setOnClickListener(this)
            // Keyed by keycode, so a repeated keycode replaces the earlier view in the map; a tap
            // points the map at the key tapped (onClick), so that one hides.
            mTextMap[keycode] = textView
            val lp = LinearLayout.LayoutParams(FeverAnswerView.cellWH.toInt(), FeverAnswerView.cellWH.toInt())
            lp.leftMargin = keyMargin
            lp.rightMargin = keyMargin
            // Only row 2 keys get the extra top margin, which separates the two rows.
            if (ll == mRow2LL) {
                lp.topMargin = keyMargin * 2
            }
            ll!!.addView(textView, lp)
        }

        // An empty row gets an invisible placeholder so it still takes one cell's height.
        appendEmptyView(mRow1LL!!, keyMargin)
        appendEmptyView(mRow2LL!!, keyMargin)
    }

    private fun appendEmptyView(rowLL: LinearLayout, keyMargin: Int) {
        if (rowLL.childCount == 0) {
            val textView = FeverTextView(context)
            textView.visibility = View.INVISIBLE

            val lp = LinearLayout.LayoutParams(FeverAnswerView.cellWH.toInt(), FeverAnswerView.cellWH.toInt())
            lp.topMargin = keyMargin * 2
            rowLL.addView(textView, lp)
        }
    }

    /**
     * Keys are hidden rather than removed, so each keeps its place in its row and onRemovedKeycode
     * can find it by alpha 0. An unknown keycode does nothing.
     */
    fun hideByKeycode(keycode: String) {
        val textView = mTextMap[keycode]
        textView?.setTouchable(false)
        textView?.alpha = 0F
    }

    fun onRemovedKeycode(keycodeList: ArrayList<String>) {
        // Each letter given back shows one hidden key of it; a repeated letter has several keys.
        val hiddenList = ArrayList<FeverTextView>()
        for (ll in listOf(mRow1LL!!, mRow2LL!!)) {
            for (i in 0 until ll.childCount) {
                val view = ll.getChildAt(i) as FeverTextView
                if (view.alpha == 0F) hiddenList.add(view)
            }
        }
        keycodeList.forEach {
            // Each match is removed from hiddenList, so a second copy of the same letter shows a
            // different hidden key. A key becomes touchable again only when its animation ends.
            val textView = hiddenList.firstOrNull { view -> view.text == it }
            hiddenList.remove(textView)
            textView?.playShowAnimation {
                textView.setTouchable(true)
            }
        }
    }

    /**
     * Only views held in mTextMap are checked, so each distinct keycode counts at most once.
     * Because a HashMap is iterated, the letter order is not fixed.
     */
    fun getExistChar(): String {
        val sb = StringBuilder()

        mTextMap.forEach {
            if (it.value.getState() == FeverTextView.STATE_EXIST) {
                sb.append(it.key.uppercase(Locale.ROOT))
            }
        }

        return sb.toString()
    }

    fun appendHintChar(hintChar: String, state: Int) {
        // The lookup is uppercase, so only uppercase keycodes receive hints. Keys already in
        // STATE_EXIST keep that state.
        val textView = mTextMap[hintChar.uppercase(Locale.ROOT)]
        //字母已存在，或者 字母已做提示
        if (textView != null && textView.getState() != FeverTextView.STATE_EXIST) {
            textView.setState(state)
        }
    }

    //-----------------------------clicklistener-------------------------------
    override fun onClick(view: View) {
        val textView = view as FeverTextView
        SoundManager.playSound(SoundManager.SOUND_KB_PRESS);
        // The map is repointed before the event is posted.
        mTextMap[textView.text] = textView
        EventBus.getDefault().post(FeverKeyboardClickEvent(textView))
    }
}

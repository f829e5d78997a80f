/*
 * Runs one screen of a word-guessing mode: the player fills a row of letters from an on-screen
 * keyboard, submits it, and either advances to the next level or earns one of three error crosses.
 * FeverViewModel holds the level, score, error count and hints, and the answer and keyboard views
 * share that same model and are redrawn from it after each level change. Keyboard taps, letter
 * removals and finished fly animations arrive as EventBus events on the main thread, and the
 * submit button state is recomputed from the current row after those events. Hints and skips spend
 * gold and open the store screen when gold is too low.
 */
package com.ts.wordly.business.fever

import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ts.base.notchtools.NotchTools
import com.ts.base.ui.BaseActivity
import com.ts.base.util.DevicesUtil
import com.ts.base.util.MainHandlerUtil
import com.ts.wordly.business.fever.model.FeverBitmapCache
import com.ts.wordly.business.fever.model.FeverViewModel
import com.ts.wordly.business.fever.widget.FeverAnswerView
import com.ts.wordly.business.fever.widget.FeverKeyboardView
import com.ts.wordly.business.fever.widget.FeverOverFlyView
import com.ts.wordly.business.fever.widget.FeverTextView
import com.ts.wordly.business.game.widget.HintTextView
import com.ts.wordly.business.game.widget.PraiseView
import com.ts.wordly.business.game.widget.SubmitButton
import com.ts.wordly.common.ActivityNavigation
import com.ts.wordly.common.AppSetting
import com.ts.wordly.common.ads.AdsManager
import com.ts.wordly.common.dialog.AutoDismissDialog
import com.ts.wordly.common.dialog.FeverGuideDialog
import com.ts.wordly.common.dialog.FeverOneMoreChanceDialog
import com.ts.wordly.common.model.event.FeverAnimationFinishEvent
import com.ts.wordly.common.model.event.FeverKeyboardClickEvent
import com.ts.wordly.common.model.event.FeverLevelChangedEvent
import com.ts.wordly.common.model.event.FeverRemoveKeycodeEvent
import com.ts.wordly.common.model.event.MoneyChangedEvent
import com.ts.wordly.common.model.event.VIPStateChangedEvent
import com.ts.wordly.common.model.user.UserProxy
import com.ts.wordly.common.music.SoundManager
import com.ts.wordly.common.widget.UserMoneyView
import com.ts.wordly.util.FixedToastUtil
import com.ixretra.wordaily.word.chanllenge.R
import java.util.Collections
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the one click listener for the gold, hint, skip, submit, help, back and shuffle views,
 * and onClick dispatches on the view id.
 */
class FeverActivity : BaseActivity(), View.OnClickListener {

    /** 关卡数据模型 */
    private val mViewModel = FeverViewModel()

    /**
     * Answer row view; it gets mViewModel in onCreate and is rebuilt by initUIForCurrentLevel
     * after each level change.
     */
    private lateinit var mFeverAnswerView: FeverAnswerView
    private lateinit var mFeverKeyboardView: FeverKeyboardView

    /** 金币数量视图 */
    private lateinit var mGoldView: UserMoneyView

    /**
     * Its state is one of DISABLE, ENABLE or ERROR, set by resetSubmitButtonState, switchToNext
     * and the hint path, and ERROR changes what a press does.
     */
    private lateinit var mSubmitBtn: SubmitButton
    /**
     * The three cross icons show how many errors the model has counted, and resetCrossState
     * redraws them.
     */
    private lateinit var mCross1IV: ImageView
    private lateinit var mCross2IV: ImageView
    private lateinit var mCross3IV: ImageView
    private lateinit var mPraiseView: PraiseView
    /**
     * Made visible while the praise animation plays so input is blocked, and hidden again in the
     * animation callback.
     */
    private lateinit var mDisableTouchView: View
    /**
     * Overlay that flies a letter from a keyboard key to an answer cell; its isLastAnimation check
     * decides when the submit button is recomputed.
     */
    private lateinit var mOverRL: FeverOverFlyView
    private lateinit var mScoreView: TextView
    private lateinit var mHintView: HintTextView
    private lateinit var mSkipView: HintTextView

    /**
     * banner广告视图
     */
    private var bannerLayout: ViewGroup? = null

    /** 是否显示过再来一次弹框 */
    private var isShowedOneMoreChance = false

    /** 上一次点击的时间 */
    private var lastClickTime: Long = 0L

    /**
     * Views are bound only when an intent is present; if the intent is null the activity finishes
     * with the lateinit view fields still unassigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fever)

        // Registration comes before any view is bound, so a subscriber can be called while
        // lateinit fields are still empty; this is why some handlers check isInitialized first.
        EventBus.getDefault().register(this)

        // 沉浸式状态栏
        NotchTools.getFullScreenTools().fullScreenUseStatus(this)

        SoundManager.preloadSound()

        if (intent == null) {
            finish()
        } else {
            //初始化数据模型
            mViewModel.init()

            // Reads currentLevel, so it must run after mViewModel.init().
            if (AppSetting.isTestMode()) {
                FixedToastUtil.showShort("本关答案：${mViewModel.currentLevel.answer}")
            }
            resetPaddingTopForLowHeightDevices(R.id.toolbarRL)

            mFeverAnswerView = findViewById(R.id.feverAnswerView)
            mFeverKeyboardView = findViewById(R.id.feverKeyboardView)
            // 设置数据模型
            mFeverAnswerView.setViewModel(mViewModel)
            // Both views get the same model instance, so letters placed in the row, hints and
            // keyboard state all read and write one source.
            mFeverKeyboardView.setViewModel(mViewModel)

            mGoldView = findViewById(R.id.goldView)
            // Starting value only; onMoneyChangedEvent refreshes it later by reading UserProxy
            // again.
            mGoldView.coinCount = UserProxy.getGold()
            mGoldView.setOnClickListener(this)

            mSubmitBtn = findViewById(R.id.submitBtn)
            mCross1IV = findViewById(R.id.cross1IV)
            mCross2IV = findViewById(R.id.cross2IV)
            mCross3IV = findViewById(R.id.cross3IV)
            // Reads the model's error count, so all three cross views must already be assigned.
            resetCrossState()

            mPraiseView = findViewById(R.id.praiseView)
            mDisableTouchView = findViewById(R.id.disableTouchView)
            mOverRL = findViewById(R.id.overRL)
            mScoreView = findViewById(R.id.scoreTV)
            mScoreView.text = mViewModel.getScore().toString()

            mHintView = findViewById(R.id.hintView)
            mHintView.setOnClickListener(this)
            // Each view shows its fixed price from FeverViewModel; the same constants are checked
            // against gold when the view is clicked.
            mHintView.setCount(FeverViewModel.hintPrice)
            mSkipView = findViewById(R.id.skipView)
            mSkipView.setCount(FeverViewModel.skipPrice)
            mSkipView.setOnClickListener(this)
            mSubmitBtn.setOnClickListener(this)
            findViewById<View>(R.id.helpBtn).setOnClickListener(this)
            findViewById<View>(R.id.backBtn).setOnClickListener(this)
            findViewById<View>(R.id.randomASIV).setOnClickListener(this)

            // On low-height devices the separator's top and bottom margins and the bottom layout's
            // bottom margin are set to the s10 dimension; the casts require both views to sit
            // inside LinearLayouts.
            if (DevicesUtil.isLowHeightDevice(this)) {
                val sLineView = findViewById<View>(R.id.sLineView)
                val sLineLP = sLineView.layoutParams as LinearLayout.LayoutParams
                val margin = resources.getDimension(com.ts.base.R.dimen.s10).toInt()
                sLineLP.topMargin = margin
                sLineLP.bottomMargin = margin
                sLineView.layoutParams = sLineLP

                val bottomLayout = findViewById<View>(R.id.bottomLayout)
                val bottomLayoutLP = bottomLayout.layoutParams as LinearLayout.LayoutParams
                bottomLayoutLP.bottomMargin = margin
                bottomLayout.layoutParams = bottomLayoutLP
            }

            // The banner is shown only for non-VIP users; onVIPStateChangedEvent can hide it
            // later.
            if (!UserProxy.isVip()) {
                setBannerAdVisible(true)
            }
        }
    }

    /**
     * The first getErrorTimes() icons get the checked image and the rest get the normal one. For
     * example, 2 errors gives cross1 and cross2 checked and cross3 normal; a count of 3 or more
     * checks all three.
     */
    private fun resetCrossState() {
        val crossViewList = listOf(mCross1IV, mCross2IV, mCross3IV)
        for (i in 0..2) {
            if (i < mViewModel.getErrorTimes()) {
                crossViewList[i].setImageResource(R.drawable.ic_fever_cross_checked)
            } else {
                crossViewList[i].setImageResource(R.drawable.ic_fever_cross_normal)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> {
                finish()
            }
            R.id.helpBtn -> {
                FeverGuideDialog.show(this)
            }
            R.id.goldView -> {
                ActivityNavigation.startStoreActivity(this, "play_fever")
            }
            R.id.hintView -> {
                handleHintClicked()
            }
            R.id.skipView -> {
                // Gold equal to skipPrice is enough; the price is deducted, the right answer is
                // revealed, and the level advances through the same path as a correct answer.
                if (UserProxy.getGold() >= FeverViewModel.skipPrice) {
                    UserProxy.incrementGold(-FeverViewModel.skipPrice)
                    mFeverAnswerView.showRightAnswer()
                    switchToNext()
                }  else {
                    ActivityNavigation.startStoreActivity(this, "play_fever")
                }
            }
            R.id.submitBtn -> {
                // STATE_ERROR is set when a full-length row is not a valid word, so pressing submit
                // clears the row instead of checking it.
                if (mSubmitBtn.state == SubmitButton.STATE_ERROR) {
                    //清空所填答案
                    mFeverAnswerView.clearAllAnswer(0)
                    SoundManager.playSound(SoundManager.SOUND_KB_DELETE)
                } else {
                    // The row is stored in the model before it is checked, so
                    // showResultForLastAnswer can colour this latest answer. The returned feedback
                    // is a FeverTextView state, and it is used for sound only when errors remain.
                    val rowText = mFeverAnswerView.getCurrentRowText()
                    mViewModel.appendNewAnswer(rowText)
                    val isRight = mViewModel.isAnswerRight(rowText)
                    //显示反馈
                    val feedback = mFeverAnswerView.showResultForLastAnswer()
                    //重置键盘
                    mFeverKeyboardView.resetKeyboard()
                    // A correct answer skips the error bookkeeping entirely and the error count is
                    // left unchanged.
                    if (isRight) {//回答正确
                        switchToNext()
                    } else {
                        // The cross icons are redrawn right after the count grows; once the model
                        // reports no error times left, play either offers one more chance or ends.
                        mViewModel.incrementErrorTimes()
                        resetCrossState()
                        if (!mViewModel.hasErrorTimes()) {
                            // The flag is set before the dialog opens, so the dialog appears at
                            // most once per activity instance; the next time errors run out, play
                            // goes straight to the result screen.
                            if (isShowedOneMoreChance) {
                                gotoResultActivity()
                            } else {
                                isShowedOneMoreChance = true
                                // 播放错误语音
                                SoundManager.playSound(SoundManager.SOUND_PASS_LEVEL_LOST)
                                // 弹出再来一次弹框
                                FeverOneMoreChanceDialog.show(this, object : FeverOneMoreChanceDialog.OnDismissListener {
                                    override fun onDismiss(watchVideoFinish: Boolean) {
                                        // A finished video gives back one error and unchecks one
                                        // cross; closing the dialog any other way ends the run.
                                        if (watchVideoFinish) {
                                            mViewModel.decrementErrorTimes()
                                            resetCrossState()
                                        } else {
                                            gotoResultActivity()
                                        }
                                    }
                                })
                            }
                        } else {
                            // 播放反馈语音
                            when(feedback) {
                                // Only these three states play a sound; any other feedback value
                                // plays nothing.
                                FeverTextView.STATE_RIGHT -> {
                                    SoundManager.playSound(SoundManager.SOUND_CHECK_HINT)
                                }
                                FeverTextView.STATE_EXIST -> {
                                    SoundManager.playSound(SoundManager.SOUND_CHECK_EXIST)
                                }
                                FeverTextView.STATE_NOT_EXIST -> {
                                    SoundManager.playSound(SoundManager.SOUND_CHECK_NOT_EXIST)
                                }
                            }
                        }
                    }
                }
            }
            // Shuffles the level's keycode list in place inside the model, then clears the answer
            // row and resets the keyboard so no letter stays placed under the old key order.
            R.id.randomASIV -> {
                Collections.shuffle(mViewModel.currentLevel.getFeverKeycodeList())
                mFeverAnswerView.clearAllAnswer(0)
                mFeverKeyboardView.resetKeyboard()
            }
        }
    }

    /**
     * The sound and touch block start at once, but every model and view change waits until the
     * praise animation calls back.
     */
    private fun switchToNext() {
        SoundManager.playSound(SoundManager.SOUND_PASS_LEVEL)
        // 禁用触摸
        mDisableTouchView.visibility = View.VISIBLE
        // 显示夸奖动画
        mPraiseView.showPraiseAnimation(PraiseView.ANIM_PERFECT) {
            // moveToNextLevel must run before the two initUIForCurrentLevel calls, because those
            // views draw from the model's current level.
            mDisableTouchView.visibility = View.GONE
            //移动到下一关
            mViewModel.moveToNextLevel()
            mViewModel.incrementBestStreak()
            // 初始化当前关卡界面
            mFeverAnswerView.initUIForCurrentLevel()
            mFeverKeyboardView.initUIForCurrentLevel()
            // 更新分数
            mScoreView.text = mViewModel.getScore().toString()
            mSubmitBtn.state = SubmitButton.STATE_DISABLE
            // The score is read after the level change; for example, scores of 3, 6 and 9 each
            // show an interstitial, while 4 and 5 do not.
            if(mViewModel.getScore() % 3 == 0) {
                AdsManager.showInterstitial(this,"inter")
            }

            // Tells other subscribers the new best streak after it has been incremented.
            EventBus.getDefault().post(FeverLevelChangedEvent(mViewModel.getBestStreak()))
        }
    }

    /**
     * The score and the current answer are passed to the result screen before the model moves on
     * and resets its score and error count, so the result shows the lost level. Both the submit
     * path and the one-more-chance dialog call this.
     */
    fun gotoResultActivity() {
        ActivityNavigation.startFeverResultActivity(
            this,
            mViewModel.getScore(),
            mViewModel.currentLevel.answer
        )
        mViewModel.moveToNextLevel()
        mViewModel.resetScoreAndErrorTimes()
        finish()
    }

    /**
     * Clicks less than 1000 ms apart are ignored; for example, clicks at 5000 ms and 5800 ms run
     * only the first. lastClickTime is updated even when the click then opens the store.
     */
    private fun handleHintClicked() {
        // 两次点击间隔小于1秒则不执行操作
        if (System.currentTimeMillis() - lastClickTime < 1000) return
        lastClickTime = System.currentTimeMillis()

        // Opens the store when the price is strictly greater than the gold, so gold equal to
        // hintPrice still buys a hint.
        if (FeverViewModel.hintPrice > UserProxy.getGold()) {
            ActivityNavigation.startStoreActivity(this, "play_page")
        } else {
            // 优先获取'需要填写的字符'列表中第一个字符
            val canHintChar = mViewModel.getFirstCanHintChar()
            // First mode: when the model returns a letter, the row is cleared, the keyboard marks
            // that letter as existing, the model records it and gold is spent. Otherwise
            // getFirstCanHintCharAndPosition supplies a pair that places one letter in the row. If
            // that pair is null, nothing happens and no gold is spent.
            if (canHintChar.isNotEmpty()) {
                // 显示操作反馈文本，自动隐藏
                val tip = resources.getString(R.string.tip_hint_char, "<font color='#72C3FF'>$canHintChar</font>")
                // The tip is HTML so the hinted letter is drawn in colour.
                AutoDismissDialog.createAndShow(this, Html.fromHtml(tip))

                // 1. 清空已填写的答案
                mFeverAnswerView.clearAllAnswer(0)
                // 2. 隐藏要提示的字符
                mFeverKeyboardView.appendHintChar(canHintChar, FeverTextView.STATE_EXIST)
                // 3. 添加提示字符到数据实体
                mViewModel.appendHintChar(canHintChar)
                // 4. 消耗金币
                UserProxy.incrementGold(-FeverViewModel.hintPrice)
            } else {
                // 步骤1：查找第一个要提示的字符与位置
                val pair = mViewModel.getFirstCanHintCharAndPosition()
                //步骤2：设置提示字符到输入框
                pair?.also {
                    // 填充提示字符
                    mFeverAnswerView.setHintChar(pair.second, pair.first)
                    // 添加到数据实体上
                    mViewModel.appendHintCharAndPosition(pair.second.toString(),pair.first)
                    // 重置键盘
                    mFeverKeyboardView.resetKeyboard()

                    // 检查答案是否填充完整
                    if (mFeverAnswerView.isFillFullAndRight()) {
                        // The hint completed a correct row, so the level advances without a submit
                        // and without appendNewAnswer; the hint price is still deducted
                        // afterwards.
                        mSubmitBtn.state = SubmitButton.STATE_DISABLE
                        // 答案正确，直接切换到下一挑战
                        switchToNext()
                    } else {
                        // The tip shows pair.first and pair.second plus one.
                        SoundManager.playSound(SoundManager.SOUND_CHECK_HINT)
                        // 显示操作反馈文本，自动隐藏
                        val tip = resources.getString(R.string.tip_hint_char2,
                            "<font color='#72C3FF'>${pair.first}</font>",
                            "<font color='#72C3FF'>${pair.second + 1}</font>")
                        AutoDismissDialog.createAndShow(this, Html.fromHtml(tip))
                    }
                    // 5. 消耗金币
                    UserProxy.incrementGold(-FeverViewModel.hintPrice)
                }
            }
        }
    }

    /**
     * Returns early until the answer view is bound. Letters are added only while the row has an
     * empty cell, and the fly animation starts only when an empty cell is returned.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFeverKeyboardClickEvent(event: FeverKeyboardClickEvent) {
        if (!::mFeverAnswerView.isInitialized) return
        val textView = event.textView
        val keycode = textView.text
        if (!mFeverAnswerView.isFillFull()) {
            if (::mFeverKeyboardView.isInitialized) {
                mFeverKeyboardView.hideByKeycode(keycode)
            }
            val targetTextView = mFeverAnswerView.findEmptyAnswerViewByKeycode()
            if (targetTextView != null) {
                mFeverAnswerView.addCharByKeycode(keycode)
                // The submit state is not recomputed here; onFeverAnimationFinishEvent does that
                // once the last fly animation ends.
                mOverRL.addFlyAnimation(textView, targetTextView)
            }
        }
    }

    /**
     * Removed keycodes go back to the keyboard and all running fly animations stop, then the
     * submit state is recomputed from the row at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFeverRemoveKeycodeEvent(event: FeverRemoveKeycodeEvent) {
        if (::mFeverKeyboardView.isInitialized) {
            mFeverKeyboardView.onRemovedKeycode(event.keycodeList)
        }
        if (::mOverRL.isInitialized) {
            mOverRL.stopAllAnimation()
        }
        // 重置提交按钮状态
        resetSubmitButtonState()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFeverAnimationFinishEvent(event: FeverAnimationFinishEvent) {
        // Only the animation whose number the overlay reports as the last one triggers a
        // recompute, and the recompute runs 80 ms later on the main handler.
        if (mOverRL.isLastAnimation(event.num)) {
            MainHandlerUtil.postDelayed({ resetSubmitButtonState() }, 80)
        }
    }

    /**
     * A row of one character or fewer, or one still holding emptyChar, is disabled. A valid word
     * is enabled. An invalid word as long as the answer is ERROR, and any other invalid word is
     * disabled. For example, with a five-letter answer, a full five-letter row that is not a word
     * becomes ERROR.
     */
    private fun resetSubmitButtonState() {
        val currentWord = mFeverAnswerView.getCurrentRowText()
        if (currentWord.length <= 1 || currentWord.contains(FeverAnswerView.emptyChar)) {
            mSubmitBtn.state = SubmitButton.STATE_DISABLE
        } else if (mViewModel.isValidWord(currentWord)) {
            mSubmitBtn.state = SubmitButton.STATE_ENABLE
        } else {
            if (currentWord.length == mViewModel.currentLevel.answer.length) {
                // 不是有效单词且字符数量达到答案长度，显示不可提交状态
                mSubmitBtn.state = SubmitButton.STATE_ERROR
            } else {
                // 不是有效单词且字符数量未达到答案长度
                mSubmitBtn.state = SubmitButton.STATE_DISABLE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMoneyChangedEvent(event: MoneyChangedEvent) {
        // The event's contents are ignored, and the count is read again from UserProxy.
        mGoldView.coinCount = UserProxy.getGold()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVIPStateChangedEvent(event: VIPStateChangedEvent) {
        // Only hides the banner; it is not shown again here if VIP status is lost.
        if (UserProxy.isVip()) {
            setBannerAdVisible(false)
        }
    }

    /**
     * 设置banner广告是否可见
     */
    private fun setBannerAdVisible(isVisible: Boolean) {
        // The layout is looked up once and cached; every call then removes the old ad views before
        // an ad is optionally added again.
        if (bannerLayout == null) {
            bannerLayout = findViewById(R.id.bannerLayout)
        }
        bannerLayout?.removeAllViews()
        if (isVisible) {
            // The non-null assertion relies on the layout having a view with the bannerLayout id.
            AdsManager.showBanner("editBanner", bannerLayout!!)
        }
    }

    override fun finish() {
        super.finish()
        // Applies the fade transition to every finish, including the back button, the null-intent
        // case and moving to the result screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared bitmap cache and stops event delivery when the activity is destroyed.
        FeverBitmapCache.clearCache()
        EventBus.getDefault().unregister(this)
    }
}

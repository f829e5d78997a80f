/*
 * Runs one round of the word-guessing game, either the level sequence or the daily word, picked
 * from the "gameMode" intent extra. GameViewModel holds the level, the answer rows and the hints,
 * and both AnswerView and KeyboardView read from it. The activity turns keyboard events, submit
 * taps and hint taps into calls on those views and the model. A submitted row is checked, stored,
 * and then either wins the level, loses it when no row remains, or moves focus to the next row.
 * Coin, VIP, guide and close updates arrive over EventBus, so the activity registers in onCreate
 * and unregisters in onDestroy.
 */
package com.ts.wordly.business.game

import android.os.Bundle
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ts.base.notchtools.NotchTools
import com.ts.base.ui.BaseActivity
import com.ts.base.util.MainHandlerUtil
import com.ts.wordly.business.game.dialog.PassLevelLostDialog
import com.ts.wordly.business.game.model.DailyViewModel
import com.ts.wordly.business.game.model.GamePopHelper
import com.ts.wordly.business.game.model.GameViewModel
import com.ts.wordly.business.game.model.GuideHelper
import com.ts.wordly.business.game.widget.AnswerTextView
import com.ts.wordly.business.game.widget.AnswerView
import com.ts.wordly.business.game.widget.HintTextView
import com.ts.wordly.business.game.widget.KeyboardView
import com.ts.wordly.business.game.widget.PraiseView
import com.ts.wordly.business.game.widget.SubmitButton
import com.ts.wordly.common.ActivityNavigation
import com.ts.wordly.common.AppSetting
import com.ts.wordly.common.ads.AdsManager
import com.ts.wordly.common.analyze.Analyze
import com.ts.wordly.common.dialog.AutoDismissDialog
import com.ts.wordly.common.dialog.GameGuideDialog
import com.ts.wordly.common.dialog.RateUsDialog
import com.ts.wordly.common.model.event.CloseGameActivityEvent
import com.ts.wordly.common.model.event.GuideFinishEvent
import com.ts.wordly.common.model.event.KeyboardClickEvent
import com.ts.wordly.common.model.event.LevelChangedEvent
import com.ts.wordly.common.model.event.MoneyChangedEvent
import com.ts.wordly.common.model.event.VIPStateChangedEvent
import com.ts.wordly.common.model.user.UserProxy
import com.ts.wordly.common.music.SoundManager
import com.ts.wordly.common.widget.UserMoneyView
import com.ts.wordly.util.DateUtil
import com.ts.wordly.util.FixedToastUtil
import com.ixretra.wordaily.word.chanllenge.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GameActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mGoldView: UserMoneyView
    private lateinit var mHintView: HintTextView
    private lateinit var mAnswerView: AnswerView
    private lateinit var mKeyboardView: KeyboardView
    private lateinit var mSubmitBtn: SubmitButton
    private lateinit var mPraiseView: PraiseView
    /**
     * Overlay shown after a correct answer so taps are blocked while the praise animation and
     * result screen run; switchToNextLevel hides it again.
     */
    private var mDisableTouchView: View? = null
    private var mLevelInfoTv: TextView? = null
    /**
     * Created with the activity but only usable after init in onCreate has chosen daily or level
     * mode.
     */
    private var mViewModel = GameViewModel()
    /**
     * Time of the last accepted hint tap; handleHintClicked ignores taps that come within 1000 ms
     * of it.
     */
    private var lastClickTime: Long = 0
    private var mPopHelper: GamePopHelper? = null
    /**
     * Looked up on the first setBannerAdVisible call and then kept for later calls and onDestroy.
     */
    private var bannerLayout: ViewGroup? = null

    // 进入游戏的来源页面，9002 为每日一词页面
    private var mFrom = ActivityNavigation.PARAM_FROM_MAIN

    /**
     * Setup order matters: the model is initialised from the intent before any view reads it,
     * views get the model before fillData posts its layout work, and listeners are attached before
     * the first layout pass.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
        AppSetting.isOpenedGame = true
        EventBus.getDefault().register(this)
        NotchTools.getFullScreenTools().fullScreenUseStatus(this)
        SoundManager.preloadSound()
        Analyze.sendEvent("game", "action", "show")
        // Without a "gameMode" extra the model has nothing to init from, so the activity closes
        // before touching views; the EventBus registration made above is undone in onDestroy.
        if (intent == null || !intent.hasExtra("gameMode")) {
            finish()
            return
        }

        // Daily mode only when the extra equals the daily constant; any other value, or the level
        // default, selects level mode.
        mViewModel.init(intent.getIntExtra("gameMode", ActivityNavigation.PARAM_GAME_MODE_LEVEL) == ActivityNavigation.PARAM_GAME_MODE_DAILY)
        mFrom = intent.getIntExtra("from", mFrom)
        // 清空当前关卡的进度，重新开始
        if (intent.getBooleanExtra("clearProgress", false)) {
            mViewModel.clearCurrentLevelProgress()
        }

        if (AppSetting.isTestMode()) {
            FixedToastUtil.showShort("本关答案：" + mViewModel.currentLevel.answer)
        }
        mPopHelper = GamePopHelper().apply { init(this@GameActivity) }
        resetPaddingTopForLowHeightDevices(R.id.toolbarRL)

        mGoldView = findViewById(R.id.goldView)
        mGoldView.setCoinCount(UserProxy.getGold())

        mLevelInfoTv = findViewById(R.id.levelInfoTv)
        mHintView = findViewById(R.id.hintView)
        mAnswerView = findViewById(R.id.answerView)
        mKeyboardView = findViewById(R.id.keyboardView)
        mPraiseView = findViewById(R.id.praiseView)
        mDisableTouchView = findViewById(R.id.disableTouchView)
        mSubmitBtn = findViewById(R.id.submitBtn)
        // Both views must hold the model before fillData runs, because its posted work rebuilds
        // rows and key colours from the model's stored answers.
        mAnswerView.setViewModel(mViewModel)
        mKeyboardView.setViewModel(mViewModel)

        // Restored progress can already show the level as lost; the dialog is posted so it appears
        // after layout, and closing it advances with isPassCurrentLevel false.
        if (mViewModel.isPassLevelLost()) {
            mSubmitBtn.post {
                PassLevelLostDialog(
                    this, mViewModel.currentLevel.answer, mViewModel.isDaily
                ) { switchToNextLevel(false) }.show()
            }
        }

        mGoldView.setOnClickListener(this)
        mHintView.setOnClickListener(this)
        mSubmitBtn.setOnClickListener(this)
        findViewById<View>(R.id.darkModeBtn).setOnClickListener(this)
        findViewById<View>(R.id.backBtn).setOnClickListener(this)
        val helpBtn = findViewById<View>(R.id.helpBtn)
        // In daily mode the help button becomes a calendar that opens the daily screen instead of
        // the guide dialog, matching the helpBtn branch in onClick.
        if (mViewModel.isDaily) {
            helpBtn.setBackgroundResource(R.drawable.ic_calendar)
        }
        helpBtn.setOnClickListener(this)
        resetToolbar()
        // VIP users get an empty banner container; onVIPStateChangedEvent clears it if VIP starts
        // while the screen is open.
        setBannerAdVisible(!UserProxy.isVip())
        fillData()
    }

    /**
     * Posted to the submit button so it runs once views are measured: the guide may need their
     * positions, then rows are rebuilt from saved answers, the editing row gets focus, keys are
     * recoloured and the hint cost is shown.
     */
    private fun fillData() {
        mSubmitBtn.post {
            // 与用户存储的答案数据同步
            GuideHelper().showNewUserGuideIfCan(this, mAnswerView, mKeyboardView, mSubmitBtn)
            mAnswerView.restoreLayoutForUserAnswer()
            mAnswerView.focusCurrentRow()
            mKeyboardView.resetKeyBackground()
            mHintView.setCount(mKeyboardView.getHintGoldCount())
        }
    }

    /**
     * The container is always emptied first so repeated calls never stack banners; passing false
     * just leaves it empty.
     */
    private fun setBannerAdVisible(isVisible: Boolean) {
        if (bannerLayout == null) {
            bannerLayout = findViewById(R.id.bannerLayout)
        }
        bannerLayout?.removeAllViews()
        if (isVisible) {
            AdsManager.showBanner("editBanner", bannerLayout!!)
        }
    }

    /**
     * Logs the first keyboard use once (outside the guide), forwards the key to the answer row,
     * then updates the submit button. While the button is in error state only DEL updates it, so
     * the error stays until a letter is deleted or submit is tapped. During the guide the button
     * state is left to the guide. Typing the letter that fills the row makes isFullInCurrentRow
     * true and enables submit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKeyboardClickEvent(event: KeyboardClickEvent) {
        if (!GuideHelper.isShowing && !AppSetting.isClickedKeyboard()) {
            Analyze.sendEvent("game", "action", "keycode_clk")
            AppSetting.markClickedKeyboard()
        }
        mAnswerView?.onKeyboardClick(event.keycode)
        if (mSubmitBtn.state != SubmitButton.STATE_ERROR || event.keycode == "DEL") {
            if (GuideHelper.isShowing) {
                return
            }
            mSubmitBtn.state = if (mAnswerView.isFullInCurrentRow) SubmitButton.STATE_ENABLE else SubmitButton.STATE_DISABLE
        }
    }

    /**
     * Dispatches taps on the toolbar, hint and submit views; the submit branch holds the whole
     * guess flow.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.goldView -> ActivityNavigation.startStoreActivity(this, "play_page")
            R.id.darkModeBtn -> AppSetting.setNight(!AppSetting.isNight())
            R.id.hintView -> {
                mPopHelper?.closePopTextForHintIfCan(mViewModel)
                handleHintClicked()
            }
            R.id.backBtn -> finish()
            R.id.helpBtn -> if (mViewModel.isDaily) ActivityNavigation.startDailyActivity(this) else GameGuideDialog.show(this)
            R.id.submitBtn -> {
                Analyze.sendEvent("game", "action", "submit_clk")
                // Tapping submit in error state is a reset: it clears the row and disables the
                // button without checking the word.
                if (mSubmitBtn.state == SubmitButton.STATE_ERROR) {
                    mSubmitBtn.state = SubmitButton.STATE_DISABLE
                    mAnswerView.clearCurrentRow()
                    return
                }
                // An answer of "#####" means no level exists at this position, so only a message
                // is shown and nothing is stored.
                if ("#####" == mViewModel.currentLevel.answer) {
                    AutoDismissDialog.createAndShow(this, getString(R.string.game_no_level))
                    return
                }
                val inputWord: String = mAnswerView.currentRowText
                // An invalid word only plays the error sound and sets error state; it is not
                // stored and uses up no row.
                if (mViewModel.isValidWord(inputWord)) {
                    sendPuzzleSubmitEvent(inputWord)
                    // The guess is stored before it is judged, so the saved answers include the
                    // winning or the final losing row.
                    mViewModel.appendNewAnswer(inputWord)
                    val isAnswerRight: Boolean = mViewModel.isAnswerRight(inputWord)
                    // Colours the row and returns a row-level state that later picks the sound and
                    // praise for a wrong guess.
                    val rowState = mAnswerView.showCurrentRowResult(isAnswerRight)
                    when {
                        isAnswerRight -> {
                            mPopHelper?.closePopTextIfCan()
                            mDisableTouchView?.visibility = View.VISIBLE
                            // 播放烟花音效
                            SoundManager.playSound("sound_fireworks.mp3")
                            UserProxy.onLevelComplete(true)
                            // Runs when the animation ends. Score and rank are read before
                            // incrementing so the result screen gets the old values; the level
                            // switch waits 500 ms so the result screen opens first.
                            mPraiseView.showPraiseAnimation(PraiseView.ANIM_PERFECT) {
                                // 成功：跳转到结果页面
                                val preScore = UserProxy.score
                                val preRank = UserProxy.rank
                                UserProxy.incrementScoreAndRank(mViewModel.currentLevel)
                                AppSetting.incrementTodayPassLevelCount()
                                ActivityNavigation.startResultActivity(this, preScore, preRank, mViewModel.currentLevel, mFrom)
                                MainHandlerUtil.postDelayed({ switchToNextLevel(true) }, 500)
                                // 通关统计数据
                                sendPuzzleFinishEvent(isAnswerRight)
                                // 累计通关5次内的 pass（含）需要打点 pass 和通关次数，例如完成第一关，触发 aeo_finish1
                                if (UserProxy.getScoreItem().played <= 5) {
                                    Analyze.sendEvent("aeo_finish${(UserProxy.getScoreItem().played)}")
                                }
                            }
                            // These run at once, before the animation callback, so the keyboard
                            // and button reset while the praise plays.
                            mKeyboardView.resetKeyBackground(true)
                            mSubmitBtn.state = SubmitButton.STATE_DISABLE
                        }
                        else -> {
                            mPopHelper?.closePopTextForShineIfCan(mViewModel)
                            mKeyboardView.resetKeyBackground()
                            mSubmitBtn.state = SubmitButton.STATE_DISABLE
                            // moveToNextRow returns false when no row is left, which is the loss
                            // path; otherwise the same level continues on the next row.
                            if (!mViewModel.moveToNextRow()) {
                                mPopHelper?.closePopTextIfCan()
                                // 失败：弹出本关失败对话框
                                UserProxy.onLevelComplete(false)
                                PassLevelLostDialog(
                                    this, mViewModel.currentLevel.answer, mViewModel.isDaily
                                ) { switchToNextLevel(false) }.show()

                                // The interstitial is tried 500 ms after the lost dialog, and only
                                // once at least two rounds have been counted by switchToNextLevel.
                                MainHandlerUtil.postDelayed({
                                    if (AppSetting.getTotalPlayedCount() >= 2) {
                                        AdsManager.showInterstitial(this@GameActivity, "inter")
                                    }
                                }, 500)
                                // 播放失败音效
                                SoundManager.playSound("sound_game_loss.wav")
                                sendPuzzleFinishEvent(isAnswerRight)
                                // Returning here skips the row feedback and refocus below, since
                                // the level is over.
                                return
                            }
                            // A row with letters only in the wrong place earns GOOD, one with a
                            // correct position earns GREAT, and anything else only plays a sound.
                            when (rowState) {
                                AnswerTextView.STATE_EXIST -> {
                                    SoundManager.playSound("sound_check_exist.mp3")
                                    mPraiseView.showPraiseAnimation(PraiseView.ANIM_GOOD)
                                }
                                AnswerTextView.STATE_RIGHT -> {
                                    SoundManager.playSound("sound_check_hit.wav")
                                    mPraiseView.showPraiseAnimation(PraiseView.ANIM_GREAT)
                                }
                                else -> {
                                    SoundManager.playSound("sound_check_not_exist.wav")
                                }
                            }
                            mAnswerView.focusCurrentRow()
                            mHintView.setCount(mKeyboardView.getHintGoldCount())
                        }
                    }
                } else {
                    SoundManager.playSound("sound_word_error.wav")
                    mSubmitBtn.state = SubmitButton.STATE_ERROR
                }
            }
        }
    }

    /**
     * Counts a finished round. Daily mode closes the activity and records the daily result,
     * reopening the daily page only after a loss that started there. Level mode advances the model
     * and rebuilds every view in place. Either way a LevelChangedEvent with the 1-based position
     * is posted.
     */
    private fun switchToNextLevel(isPassCurrentLevel: Boolean) {
        AppSetting.incrementTotalPlayedCount()
        if (mViewModel.isDaily) {
            finish()
            DailyViewModel.markCheckedDailyComplete(isPassCurrentLevel)
            if (!isPassCurrentLevel && mFrom == ActivityNavigation.PARAM_FROM_DAILY) {
                ActivityNavigation.startDailyActivity(this)
            }
        } else {
            mViewModel.moveToNextLevel(isPassCurrentLevel)
            mAnswerView.createLayoutForCurrentLevel()
            mKeyboardView.resetKeyBackground()
            mDisableTouchView?.visibility = View.GONE
            resetToolbar()
            mAnswerView.focusCurrentRow()
            mHintView.setCount(mKeyboardView.getHintGoldCount())
            // Guides are offered only after a loss: position 1 (the second level) gets the shine
            // guide, later levels the hint guide, and position 0 gets neither.
            if (!isPassCurrentLevel) {
                when {
                    mViewModel.currentLevelPosition == 1 -> {
                        // 第二关：尝试展示闪亮引导
                        mPopHelper?.showShineGuideIfCan(this, mViewModel)
                    }
                    mViewModel.currentLevelPosition > 1 -> {
                        // 之后的关卡：尝试展示提示引导
                        mPopHelper?.showHintGuideIfCan(this, mViewModel)
                    }
                }
            }
        }
        // The position is 0-based, so index 0 is sent as 1; in daily mode this is the day number
        // used by sendPuzzleStartEvent.
        EventBus.getDefault().post(LevelChangedEvent(mViewModel.isDaily, mViewModel.currentLevelPosition + 1))
    }

    private fun resetToolbar() {
        mLevelInfoTv?.let {
            // Daily mode shows a fixed label; level mode appends the 1-based position, so position
            // 0 shows the level string followed by 1.
            it.text = if (mViewModel.isDaily) resources.getString(R.string.main_mode_daily) else resources.getString(R.string.game_level) + " " + (mViewModel.currentLevelPosition + 1)
        }
    }

    /**
     * Runs on every return to the screen, such as coming back from the store; start events are
     * deduplicated by sendPuzzleStartEvent, so repeated resumes do not resend them.
     */
    override fun onResume() {
        super.onResume()
        sendPuzzleStartEvent()
        RateUsDialog.create(this)?.show()
        mPopHelper?.showShineGuideIfCan(this, mViewModel)
        mPopHelper?.showHintGuideIfCan(this, mViewModel)
    }

    /**
     * Reveals one letter for gold. It first looks for a letter in the answer that the keyboard has
     * not highlighted and marks it as present; failing that, it reveals a letter with its
     * position, shown 1-based, and marks it as correct. Gold is taken only when a hint is given,
     * so when neither search finds a letter nothing is charged.
     */
    private fun handleHintClicked() {
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return
        }
        // The timestamp is set before the cost check, so a trip to the store also starts the 1000
        // ms window.
        lastClickTime = System.currentTimeMillis()
        val goldCount = mKeyboardView.getHintGoldCount()
        // With a cost of 20 and 15 coins the store opens and no hint is given.
        if (goldCount > UserProxy.getGold()) {
            ActivityNavigation.startStoreActivity(this, "play_page")
            return
        }

        val canHintCharArray = mKeyboardView.getHighlightChar()
        val targetHintChar: String = mViewModel.getFirstCanHintChar(canHintCharArray)
        if (targetHintChar.isNotEmpty()) {
            val message = Html.fromHtml(getString(R.string.tip_hint_char, "<font color='#72C3FF'>$targetHintChar</font>"))
            AutoDismissDialog.createAndShow(this, message)
            mKeyboardView.appendHintChar(targetHintChar, AnswerTextView.STATE_EXIST)
            mViewModel.appendHintChar(targetHintChar)
            mHintView.setCount(mKeyboardView.getHintGoldCount())
            // Deducts the cost read before the hint, while the count shown just above is the new
            // cost for the next hint.
            UserProxy.incrementGold(-goldCount)
            return
        }
        val result = mViewModel.getFirstCanHintCharAndPosition()
        if (result != null) {
            val message = Html.fromHtml(
                getString(
                    R.string.tip_hint_char2, "<font color='#72C3FF'>" + result.first + "</font>", "<font color='#72C3FF'>" + (result.second + 1) + "</font>"
                )
            )
            AutoDismissDialog.createAndShow(this, message)
            mAnswerView.setHintMode(result.second, result.first)
            mKeyboardView.appendHintChar(result.first, AnswerTextView.STATE_RIGHT)
            // The position is stored as a string, with the letter second, unlike the view calls
            // above.
            mViewModel.appendHintCharAndPosition(result.second.toString(), result.first)
            mHintView.setCount(mKeyboardView.getHintGoldCount())
            UserProxy.incrementGold(-goldCount)
        }
    }

    /**
     * Back is swallowed while the guide shows so it can't be left half done; otherwise normal
     * handling applies.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && GuideHelper.isShowing) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMoneyChangedEvent(event: MoneyChangedEvent) {
        mGoldView.setCoinCount(UserProxy.getGold())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVIPStateChangedEvent(event: VIPStateChangedEvent) {
        // Only hides the banner; turning VIP off does not bring it back while this screen lives.
        if (UserProxy.isVip()) {
            setBannerAdVisible(false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseGameActivityEvent(event: CloseGameActivityEvent) {
        finish()
    }

    /**
     * Step 2 clears the practice row. Step 3 stores the guide's word as a real guess, moves to the
     * next row and rebuilds the views so the board matches the model. The submit button is shown
     * again for every step.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGuideFinishEvent(event: GuideFinishEvent) {
        mSubmitBtn.visibility = View.VISIBLE
        when (event.step) {
            2 -> mAnswerView.clearCurrentRow()
            3 -> {
                mViewModel.appendNewAnswer(GuideHelper.answer)
                mViewModel.moveToNextRow()
                mAnswerView.restoreLayoutForUserAnswer()
                mAnswerView.focusCurrentRow()
                mAnswerView.clearCurrentRow(true)
                mKeyboardView.resetKeyBackground()
            }
        }

        mPopHelper?.showGreatGuideIfCan(this, mViewModel)
    }

    /**
     * Every close, including the event-driven and daily ones, uses a fade instead of the default
     * transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Start events are deduplicated through id sets saved by AppSetting, so puzzle_start for a
     * level, or puzzle_daily_start for a day number, is sent once per stored id.
     */
    private fun sendPuzzleStartEvent() {
        if (mViewModel.isDaily) {
            val day = mViewModel.currentLevelPosition + 1
            val idSet = AppSetting.readList("KEY_PUZZLE_DAILY_START_IDS")
            if (!idSet.contains(day.toString())) {
                Bundle().apply {
                    putString("word", mViewModel.currentLevel.answer)
                    putString("day", DateUtil.getFormattedDateForDailyAnalyze())
                    Analyze.sendEvent("puzzle_daily_start", this)
                }
                idSet.add(day.toString())
                AppSetting.writeCollection("KEY_PUZZLE_DAILY_START_IDS", idSet)
            }

        } else {
            val level = mViewModel.currentLevelPosition + 1
            val idSet = AppSetting.readList("KEY_PUZZLE_START_IDS")
            if (!idSet.contains(level.toString())) {
                Bundle().apply {
                    putString("word", mViewModel.currentLevel.answer)
                    putInt("level", level)
                    Analyze.sendEvent("puzzle_start", this)
                }
                idSet.add(level.toString())
                AppSetting.writeCollection("KEY_PUZZLE_START_IDS", idSet)
            }
        }
    }

    /**
     * Unlike start events these are not deduplicated; each call sends one event with success or
     * fail.
     */
    private fun sendPuzzleFinishEvent(isPass: Boolean) {
        if (mViewModel.isDaily) {
            Bundle().apply {
                putString("word", mViewModel.currentLevel.answer)
                putString("day", DateUtil.getFormattedDateForDailyAnalyze())
                putString("status", if (isPass) "success" else "fail")
                Analyze.sendEvent("puzzle_daily_finish", this)
            }
        } else {
            val level = mViewModel.currentLevelPosition + 1
            Bundle().apply {
                putString("word", mViewModel.currentLevel.answer)
                putInt("level", level)
                putString("status", if (isPass) "success" else "fail")
                Analyze.sendEvent("puzzle_finish", this)
            }
        }
    }

    /**
     * Sends the typed word for each valid guess, called before the guess is stored or judged.
     */
    private fun sendPuzzleSubmitEvent(inputWord: String) {
        if (mViewModel.isDaily) {
            Bundle().apply {
                putString("word", inputWord)
                putString("day", DateUtil.getFormattedDateForDailyAnalyze())
                Analyze.sendEvent("puzzle_daily_type_in", this)
            }
        } else {
            val level = mViewModel.currentLevelPosition + 1
            Bundle().apply {
                putString("word", inputWord)
                putInt("level", level)
                Analyze.sendEvent("puzzle_type_in", this)
            }
        }
    }

    /**
     * Unregistering stops events reaching a destroyed activity; clearing the container drops the
     * banner views.
     */
    override fun onDestroy() {
        super.onDestroy()
        bannerLayout?.removeAllViews()
        EventBus.getDefault().unregister(this)
    }
}

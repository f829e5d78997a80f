/*
 * Shows a month-paged daily challenge calendar with trophy and progress widgets, and turns the
 * chosen day into a play, free replay or paid replay action. DailyViewModel holds the shared state
 * (month position, checked day, day and correct counts), and onMonthSwitched redraws the header
 * widgets from it. The pager, the arrow buttons and TrophyMonthClickEvent all move the month
 * position. Day taps arrive on the EventBus as DailyCalendarDayClickEvent, which restyles the
 * action button and stores the event type in its tag for onClick to read. The selection held on
 * entry is restored in finish unless a game was launched.
 */
package com.ts.wordly.business.game.daily

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.ts.base.notchtools.NotchTools
import com.ts.base.ui.BaseActivity
import com.ts.wordly.business.game.model.DailyViewModel
import com.ts.wordly.business.game.widget.CalendarTrophyView
import com.ts.wordly.business.game.widget.DailyProgressNumberView
import com.ts.wordly.business.game.widget.DailyProgressView
import com.ts.wordly.common.ActivityNavigation
import com.ts.wordly.common.analyze.Analyze
import com.ts.wordly.common.model.event.CloseGameActivityEvent
import com.ts.wordly.common.model.event.DailyCalendarDayClickEvent
import com.ts.wordly.common.model.event.MoneyChangedEvent
import com.ts.wordly.common.model.event.TrophyMonthClickEvent
import com.ts.wordly.common.model.user.UserProxy
import com.ts.wordly.common.widget.UserMoneyView
import com.ts.wordly.common.widget.scale.AnimationScaleLinearLayout
import com.ts.wordly.util.DateUtil
import com.ixretra.wordaily.word.chanllenge.R
import java.text.SimpleDateFormat
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DailyActivity : BaseActivity(), View.OnClickListener {

    private var mTrophyView1: CalendarTrophyView? = null
    private var mTrophyView2: CalendarTrophyView? = null
    private var mTrophyView3: CalendarTrophyView? = null
    private var mTrophyView4: CalendarTrophyView? = null
    private var mActionBtn: AnimationScaleLinearLayout? = null
    private var mActionTv: TextView? = null
    private var mActionIv: ImageView? = null
    private var mLeftArrows: ImageView? = null
    private var mRightArrows: ImageView? = null
    private var mMonthTitleTV: TextView? = null
    private var mViewPager: ViewPager2? = null
    private var mProgressView: DailyProgressView? = null
    private var mDailyPNV: DailyProgressNumberView? = null
    private var mGoldView: UserMoneyView? = null

    //临时修改当前选中时间数字,选中月的position
    //如果在点击和交互过程中并没有开始游戏,则取消本次日期的修改
    private var tempCheckedDayNumber = -1
    private var tempCheckedPosition = -1

    //标记是否打开过游戏界面,true表示本次有打开界面,false 表示并没有打开界面,在返回时不做其他处理
    private var isOpenGameActivity = false

    /**
     * Views must be bound by initBaseView before initViewPager and onMonthSwitched, since both
     * dereference the view fields with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily)
        // Registration here is paired with the unregister in onDestroy, so the subscriber methods
        // below receive events only while this activity exists.
        EventBus.getDefault().register(this)
        NotchTools.getFullScreenTools().fullScreenUseStatus(this)
        resetPaddingTopForLowHeightDevices(R.id.toolbarRL)
        Analyze.sendEvent("daily_calendar", "action", "show")
        initBaseView()
        initViewPager()
        onMonthSwitched()
        // The selection is snapshotted only after setup, so finish can put DailyViewModel back to
        // this state if the user leaves without starting a game.
        tempCheckedDayNumber = DailyViewModel.checkedDayNumber
        tempCheckedPosition = DailyViewModel.currentMonthPosition
    }

    private fun initBaseView() {
        //初始化金币控件
        mGoldView = findViewById(R.id.goldView)
        mGoldView!!.setCoinCount(UserProxy.getGold())
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<View>(R.id.trophiesBtn).setOnClickListener(this)
        mActionBtn = findViewById(R.id.actionBtn)
        mActionIv = findViewById(R.id.actionIv)
        mActionTv = findViewById(R.id.actionTv)
        mActionBtn!!.setScaleValue(0.965f)
        mActionBtn!!.setOnClickListener(this)

        mLeftArrows = findViewById(R.id.leftBtn)
        mLeftArrows!!.setOnClickListener(this)
        mRightArrows = findViewById(R.id.rightBtn)
        mRightArrows!!.setOnClickListener(this)
        mMonthTitleTV = findViewById(R.id.monthTitleTV)

        mTrophyView1 = findViewById(R.id.trophyView1)
        mTrophyView2 = findViewById(R.id.trophyView2)
        mTrophyView3 = findViewById(R.id.trophyView3)
        mTrophyView4 = findViewById(R.id.trophyView4)
        mProgressView = findViewById(R.id.dailyProgressView)
        mDailyPNV = findViewById(R.id.totalPNV)
    }

    private fun initViewPager() {
        mViewPager = findViewById(R.id.view_pager)
        mViewPager!!.adapter = DailyPagerAdapter()
        // The pager opens without animation on whatever month DailyViewModel already points at, so
        // the position carries over between visits because it lives in DailyViewModel, not in this
        // activity.
        mViewPager!!.setCurrentItem(DailyViewModel.currentMonthPosition, false)
        mViewPager!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The model is updated before redrawing because onMonthSwitched reads the month
                // only from DailyViewModel.
                DailyViewModel.currentMonthPosition = position
                onMonthSwitched()
            }
        })
    }

    private fun onMonthSwitched() {
        // The arrows are disabled rather than hidden when the model reports there is no earlier or
        // later month.
        mLeftArrows!!.isEnabled = DailyViewModel.canMoveToBeforeMonth()
        mRightArrows!!.isEnabled = DailyViewModel.canMoveToNextMonth()

        val monthDate: Long = DailyViewModel.currentMonthDate
        mMonthTitleTV!!.text = SimpleDateFormat("MMMM yyyy", Locale.US).format(monthDate)

        val dayCount: Int = DailyViewModel.currentMonthDayCount
        val rightCount: Int = DailyViewModel.currentMonthRightCount
        // Each trophy gets its index, a threshold of 3, 7, 14 or the month's day count, and the
        // month's correct count. For example, with rightCount 8 in a 30-day month, the count is at
        // least 7 but below 14 and 30.
        mTrophyView1!!.initView(0, 3, rightCount)
        mTrophyView2!!.initView(1, 7, rightCount)
        mTrophyView3!!.initView(2, 14, rightCount)
        mTrophyView4!!.initView(3, dayCount, rightCount)
        mProgressView!!.setProgress(rightCount, dayCount)
        mDailyPNV!!.setProgress(rightCount, dayCount)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.actionBtn -> {
                // This must be set before finish runs, because finish reads it to decide whether
                // to roll back the day selection.
                isOpenGameActivity = true
                EventBus.getDefault().post(CloseGameActivityEvent())
                // The activity is finished before the next screen starts. The calls below can
                // still use it as a context because finish only schedules teardown.
                finish()
                // The tag is written by onDailyCalendarDayClickEvent. If no day event has set it,
                // no branch matches and the screen simply closes.
                if (v.getTag() == DailyCalendarDayClickEvent.TYPE_RED) {
                    val bundle = Bundle()
                    bundle.putString("button", "replay_pay")
                    bundle.putString("day", DateUtil.getFormattedDateForDailyAnalyze())
                    Analyze.sendEvent("daily_calendar", bundle)
                    // A paid replay costs 200 gold. With 150 gold the store opens and nothing is
                    // spent. With 250 gold, 200 are deducted and 50 remain before the game starts.
                    if (UserProxy.getGold() < 200) {
                        ActivityNavigation.startStoreActivity(this, "calendar")
                    } else {
                        UserProxy.incrementGold(-200)
                        // The stored state of the checked day is cleared so the game starts that
                        // day fresh.
                        DailyViewModel.removeCheckedDailyState()
                        ActivityNavigation.startGameActivity(
                            this,
                            ActivityNavigation.PARAM_GAME_MODE_DAILY,
                            ActivityNavigation.PARAM_FROM_DAILY,
                            true
                        )
                    }
                } else if (v.getTag() == DailyCalendarDayClickEvent.TYPE_BLUE) {
                    val bundle = Bundle()
                    bundle.putString("button", "play")
                    bundle.putString("day", DateUtil.getFormattedDateForDailyAnalyze())
                    Analyze.sendEvent("daily_calendar", bundle)
                    ActivityNavigation.startGameActivity(
                        this,
                        ActivityNavigation.PARAM_GAME_MODE_DAILY,
                        ActivityNavigation.PARAM_FROM_DAILY
                    )
                } else if (v.getTag() == DailyCalendarDayClickEvent.TYPE_GREEN) {
                    val bundle = Bundle()
                    bundle.putString("button", "replay_free")
                    bundle.putString("day", DateUtil.getFormattedDateForDailyAnalyze())
                    Analyze.sendEvent("daily_calendar", bundle)
                    // A free replay clears the day's stored state just as the paid path does, but
                    // charges no gold.
                    DailyViewModel.removeCheckedDailyState()
                    ActivityNavigation.startGameActivity(
                        this,
                        ActivityNavigation.PARAM_GAME_MODE_DAILY,
                        ActivityNavigation.PARAM_FROM_DAILY,
                        true
                    )
                }
            }
            R.id.leftBtn -> {
                // This returns false at the earliest month, leaving the pager untouched. When it
                // succeeds, the header is redrawn at once, and the pager's onPageSelected callback
                // redraws again as it settles.
                val isSwitched: Boolean = DailyViewModel.moveToBeforeMonthIfCan()
                if (isSwitched) {
                    onMonthSwitched()
                    mViewPager!!.setCurrentItem(DailyViewModel.currentMonthPosition, true)
                }
            }
            R.id.rightBtn -> {
                val isSwitched: Boolean = DailyViewModel.moveToNextMonthIfCan()
                if (isSwitched) {
                    onMonthSwitched()
                    mViewPager!!.setCurrentItem(DailyViewModel.currentMonthPosition, true)
                }
            }
            R.id.trophiesBtn -> {
                ActivityNavigation.startTrophyActivity(this)
            }
            else -> {}
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMoneyChangedEvent(event: MoneyChangedEvent) {
        // The current balance is re-read from UserProxy rather than taken from the event.
        mGoldView!!.setCoinCount(UserProxy.getGold())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDailyCalendarDayClickEvent(event: DailyCalendarDayClickEvent) {
        when (event.type) {
            DailyCalendarDayClickEvent.TYPE_RED -> {
                mActionBtn!!.setBackgroundResource(R.drawable.bg_submit_error)
                mActionIv!!.visibility = View.VISIBLE
                mActionTv!!.setText(R.string.common_restart)
            }
            DailyCalendarDayClickEvent.TYPE_BLUE -> {
                mActionBtn!!.setBackgroundResource(R.drawable.bg_submit_blue)
                mActionIv!!.visibility = View.GONE
                mActionTv!!.setText(R.string.common_play)
            }
            DailyCalendarDayClickEvent.TYPE_GREEN -> {
                mActionBtn!!.setBackgroundResource(R.drawable.bg_submit_enable)
                mActionIv!!.visibility = View.GONE
                mActionTv!!.setText(R.string.common_replay)
            }
            else -> {}
        }
        // The type is stored on the button so onClick knows which action the current selection
        // allows.
        mActionBtn!!.tag = event.type
        // Every page is rebound so the calendar cells show the newly checked day.
        mViewPager!!.adapter!!.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTrophyMonthClickEvent(event: TrophyMonthClickEvent) {
        // The pager moves only when the month date maps to a known position. The page callback
        // then updates the header.
        if (DailyViewModel.setCurrentMonthPositionByMonthDate(event.monthDate)) {
            mViewPager!!.setCurrentItem(DailyViewModel.currentMonthPosition, true)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        // When no game was opened, the month and day saved in onCreate are written back, undoing
        // any selection made while browsing. The back button also reaches this through finish. The
        // >= 0 checks skip the rollback if the snapshot was never taken.
        if (!isOpenGameActivity && tempCheckedDayNumber >= 0 && tempCheckedPosition >= 0) {
            DailyViewModel.currentMonthPosition = tempCheckedPosition
            DailyViewModel.checkedDayNumber = tempCheckedDayNumber
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops EventBus from delivering events to this destroyed activity and
        // from keeping a reference to it.
        EventBus.getDefault().unregister(this)
    }
}

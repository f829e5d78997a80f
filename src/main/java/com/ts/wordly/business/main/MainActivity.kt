/*
 * Serves as the home screen, and nothing on it works until the word database has been copied to
 * local storage. The copy runs on an IO thread, and only a successful copy leads on the main
 * thread to binding the views, registering for EventBus, filling the header and playing the enter
 * animation; a failed copy finishes the activity. The four event handlers fill the header both at
 * start, when called with null, and later when events arrive. Clicks open game, daily, fever,
 * store or setting screens or the rank, scoreboard and profile dialogs. MainDialogManager gets
 * this activity and is asked on each resume to show queued dialogs.
 */
package com.ts.wordly.business.main

import android.Manifest
import android.animation.ValueAnimator
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bradalix.pixel.common.model.simple.SimpleObserver
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.ts.base.notchtools.NotchTools
import com.ts.base.ui.BaseActivity
import com.ts.base.util.DevicesUtil
import com.ts.base.util.MainHandlerUtil
import com.ts.wordly.App
import com.ts.wordly.business.fever.model.FeverViewModel
import com.ts.wordly.business.game.model.DailyViewModel
import com.ts.wordly.business.game.model.GameViewModel
import com.ts.wordly.common.ActivityNavigation
import com.ts.wordly.common.AppSetting
import com.ts.wordly.common.ads.AdsManager
import com.ts.wordly.common.analyze.Analyze
import com.ts.wordly.common.db.WordDatabase
import com.ts.wordly.common.dialog.EditProfileDialog
import com.ts.wordly.common.dialog.RankDialog
import com.ts.wordly.common.dialog.ScoreboardDialog
import com.ts.wordly.common.model.event.FeverLevelChangedEvent
import com.ts.wordly.common.model.event.LevelChangedEvent
import com.ts.wordly.common.model.event.MoneyChangedEvent
import com.ts.wordly.common.model.event.UserProfileChangedEvent
import com.ts.wordly.common.model.user.UserProxy
import com.ts.wordly.common.purchase.WordlyPurchase
import com.ts.wordly.common.widget.SquareLinearLayout
import com.ts.wordly.common.widget.UserMoneyView
import com.ts.wordly.common.widget.scale.AnimationScaleHelper
import com.ts.wordly.common.widget.scale.AnimationScaleLinearLayout
import com.ts.wordly.util.DateUtil
import com.ts.wordly.util.FixedToastUtil
import com.ixretra.wordaily.word.chanllenge.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pub.devrel.easypermissions.EasyPermissions

class MainActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * When true, the next money refresh plays the coin animation and delays the count update;
         * onMoneyChangedEvent sets it back to false, so one flag covers one refresh.
         */
        var isPlayGoldAnimation: Boolean = false
    }

    /**
     * These views stay null until initBaseView runs inside the database callback, and the event
     * handlers dereference them with !!, so no handler may run before that point.
     */
    private var mAvatarView: ImageView? = null
    private var mNicknameView: TextView? = null
    private var mGoldView: UserMoneyView? = null
    private var mGoldLav: LottieAnimationView? = null
    private var mLevelInfoView: TextView? = null
    private var mFeverLevelInfoView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        NotchTools.getFullScreenTools().fullScreenUseStatus(this)

        // copy db to local storage
        initLocalDatabase(Runnable {
            AdsManager.setMainActivity(this)

            initBaseData()
            initBaseView()
            // Registered once the views exist and unregistered in onDestroy, so handlers only run
            // while this activity can show their change (not at all if it ended during the copy).
            if (!isDestroyed) EventBus.getDefault().register(this)
            //初始化
            onUserProfileChangedEvent(null)
            // Each handler treats a null event as "read the current values", so these calls fill
            // the header before any real event arrives.
            onLevelChangedEvent(null)
            onMoneyChangedEvent(null)
            onFeverLevelChangedEvent(null)
            playEnterAnimation()
        })
    }

    /**
     * A back press more than 2000 ms after the recorded one only records the time, shows a toast
     * and consumes the key; a press within 2000 ms exits. For example, presses at 10000 and 11500
     * give an interval of 1500, so the second press exits. Other keys return false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val currentTimeMillis = System.currentTimeMillis()
            val intervalTime = currentTimeMillis - lastBackTime
            if (intervalTime > 2000) {
                lastBackTime = currentTimeMillis
                FixedToastUtil.showShort(R.string.main_exit_again)
                return true
            } else {
                finish()
                try {
                    // Ends the whole process, not just this activity.
                    Process.killProcess(Process.myPid())
                    System.exit(0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return false
    }

    /**
     * Time of the last back press that showed the toast; starting at 0 means the first press
     * always gets the toast.
     */
    private var lastBackTime: Long = 0

    /**
     * POST_NOTIFICATIONS is only requested on API 33 and above, and only when it is not already
     * granted; request code 1001 is not read in this class.
     */
    private fun checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            val perms = Manifest.permission.POST_NOTIFICATIONS
            if (!EasyPermissions.hasPermissions(this, perms)) {
                val rc = 1001
                requestPermissions(arrayOf<String>(perms), rc)
            }

        }
    }

    /**
     * Kept per activity instance, so the permission check runs at most once per instance, on the
     * first resume after AppSetting.isOpenedGame is true.
     */
    private var isCheckedNotification = false

    override fun onResume() {
        super.onResume()
        if (AppSetting.isOpenedGame && !isCheckedNotification) {
            checkNotificationPermission()
            isCheckedNotification = true
        }

        // Runs on every resume, including the first one before the database copy has finished, so
        // dialogs queued while another screen was in front appear on return.
        MainDialogManager.popDialogIfCan()
    }

    /**
     * Emits one dummy item so the copy runs on the IO scheduler, turns any exception into false,
     * and switches to the main thread; the callback runs only when the copy returned normally.
     */
    private fun initLocalDatabase(callback: Runnable) {
        Observable.just("")
            .subscribeOn(Schedulers.io())
            .map {
                try {
                    WordDatabase.copyDatabaseToLocal(App.Instance.getInstance())
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@map false
                }
                return@map true
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleObserver<Boolean>() {
                override fun onNext(result: Boolean) {
                    if (result) {
                        callback.run()
                    } else {
                        finish()
                    }
                }
            })
    }

    /**
     * Registers this activity with MainDialogManager before any dialog can be popped from it, then
     * adjusts top padding of the toolbar and coin animation for low-height devices.
     */
    private fun initBaseData() {
        WordlyPurchase.syncVIPState()

        MainDialogManager.setMainActivity(this)
        Analyze.sendEvent(Analyze.SCREEN_MAIN, Analyze.KEY_ACTION, "show")
        resetPaddingTopForLowHeightDevices(R.id.toolbarRL)
        resetPaddingTopForLowHeightDevices(R.id.goldLav)
    }

    private fun initBaseView() {
        mGoldLav = findViewById(R.id.goldLav)
        mLevelInfoView = findViewById(R.id.levelInfoTv)
        mFeverLevelInfoView = findViewById(R.id.feverLevelInfoTv)
        val monthTv = findViewById<TextView>(R.id.monthTv)
        val dateTv = findViewById<TextView>(R.id.dateTv)
        // Expects at least two space-separated parts, month first and day second; a value such as
        // "A B" puts A in monthTv and B in dateTv, and fewer parts would throw.
        val dateParts = DateUtil.getFormattedDateForDaily().trim().split(" ")
        monthTv.text = dateParts[0]
        dateTv.text = dateParts[1]

        mGoldView = findViewById(R.id.goldView)
        // The coin counter shares the store button's click route in onClick.
        mGoldView!!.setThemeForStore()
        mGoldView!!.setOnClickListener(this)

        mAvatarView = findViewById(R.id.avatarIV)
        mNicknameView = findViewById(R.id.nicknameTV)
        val editProfileLL = findViewById<AnimationScaleLinearLayout>(R.id.editProfileLL)
        editProfileLL.setScaleValue(AnimationScaleHelper.SCALE_VALUE_BIG_VIEW)
        editProfileLL.setOnClickListener(this)

        val classicView = findViewById<AnimationScaleLinearLayout>(R.id.classicView)
        classicView.setScaleValue(0.965f)
        classicView.setOnClickListener(this)

        val dailyView = findViewById<AnimationScaleLinearLayout>(R.id.dailyView)
        dailyView.setScaleValue(0.975f)
        dailyView.setOnClickListener(this)

        val feverView = findViewById<AnimationScaleLinearLayout>(R.id.feverView)
        feverView.setScaleValue(0.975f)
        feverView.setOnClickListener(this)

        val scoreView = findViewById<AnimationScaleLinearLayout>(R.id.scoreView)
        scoreView.setScaleValue(AnimationScaleHelper.SCALE_VALUE_BIG_VIEW)
        scoreView.setOnClickListener(this)

        val storeView = findViewById<AnimationScaleLinearLayout>(R.id.storeView)
        storeView.setScaleValue(AnimationScaleHelper.SCALE_VALUE_BIG_VIEW)
        storeView.setOnClickListener(this)

        val rankView = findViewById<AnimationScaleLinearLayout>(R.id.rankView)
        rankView.setScaleValue(AnimationScaleHelper.SCALE_VALUE_BIG_VIEW)
        rankView.setOnClickListener(this)

        val settingView = findViewById<AnimationScaleLinearLayout>(R.id.settingView)
        settingView.setScaleValue(AnimationScaleHelper.SCALE_VALUE_BIG_VIEW)
        settingView.setOnClickListener(this)

        // adaptment for low-height devices
        val contentLL = findViewById<ViewGroup>(R.id.contentLL)
        // Low-height devices lose this padding, and playEnterAnimation also gives them a final
        // content offset of 0.
        if (DevicesUtil.isLowHeightDevice(this)) {
            contentLL.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * The logo fades in over 1000 ms. When that ends, a first launch opens a level game once, the
     * logo slides down, the toolbar drops in and the content rises in, each on its own delay.
     */
    private fun playEnterAnimation() {
        val logoV = findViewById<SquareLinearLayout>(R.id.logoSLL)
        val toolbarV = findViewById<RelativeLayout>(R.id.toolbarRL)
        logoV.animate().alpha(1f).setDuration(1000).withEndAction {
            if (AppSetting.isFirstOpen) {
                ActivityNavigation.startGameActivity(this, ActivityNavigation.PARAM_GAME_MODE_LEVEL, ActivityNavigation.PARAM_FROM_MAIN)
                AppSetting.isFirstOpen = false
            }
            run {
                // The slide distance is cached in AppSetting and measured only while it is 0:
                // toolbar bottom minus the logo's top in the window. With a bottom of 300 and a
                // top of 120 it stores 180. A measured 0 would be measured again next time.
                if (AppSetting.mainTargetY == 0f) {
                    val location = IntArray(2)
                    logoV.getLocationInWindow(location)
                    AppSetting.mainTargetY = 1f * toolbarV.bottom - location[1]
                }
                val animator = ValueAnimator.ofFloat(0f, AppSetting.mainTargetY)
                animator.duration = 1300
                animator.interpolator = AnticipateOvershootInterpolator(1.3f)
                animator.addUpdateListener { valueAnimator: ValueAnimator ->
                    logoV.translationY = valueAnimator.animatedValue as Float
                }
                animator.start()
            }

            run {
                // Starts two heights above its place, so a 150 px toolbar starts at -300, then
                // overshoots back to 0 after a 350 ms delay.
                toolbarV.translationY = -2f * toolbarV.height
                toolbarV.visibility = View.VISIBLE
                val animator = ValueAnimator.ofFloat(toolbarV.translationY, 0f)
                animator.duration = 800
                animator.startDelay = 350
                animator.interpolator = OvershootInterpolator(1.3f)
                animator.addUpdateListener { valueAnimator: ValueAnimator ->
                    toolbarV.translationY = valueAnimator.animatedValue as Float
                }
                animator.start()
            }

            // With a mainTargetY of 180 the content settles 112.5 px below its layout position;
            // low-height devices use 0.
            var scrollY = AppSetting.mainTargetY / 1.6f
            if (DevicesUtil.isLowHeightDevice(this@MainActivity)) {
                scrollY = 0f
            }

            val contentLL = findViewById<LinearLayout>(R.id.contentLL)
            // Starts one full height below its place before becoming visible, so it appears to
            // rise into view after 450 ms.
            contentLL.setTranslationY(contentLL.getHeight().toFloat())
            contentLL.setVisibility(View.VISIBLE)
            contentLL.animate().translationY(scrollY).alpha(1f).setDuration(1000).setStartDelay(450).setInterpolator(OvershootInterpolator(1.05f)).start()

        }.start()
    }

    /**
     * Routes each tappable view; the store card and the coin counter lead to the same store screen
     * with "home" as the source.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.settingView -> ActivityNavigation.startSettingActivity(this)
            R.id.storeView, R.id.goldView -> ActivityNavigation.startStoreActivity(this, "home")
            R.id.rankView -> RankDialog.show(this)
            R.id.scoreView -> ScoreboardDialog.show(this)
            R.id.feverView -> ActivityNavigation.startFeverActivity(this)
            R.id.dailyView -> {
                // A local clock that DailyViewModel rejects blocks the daily mode with a long
                // toast.
                if (DailyViewModel.isValidateLocalTime().not()) {
                    FixedToastUtil.showLong(R.string.tip_phone_time_error)
                    return
                }
                DailyViewModel.reset()
                // An unfinished daily opens the game in daily mode rather than level mode. A
                // finished one opens the daily screen instead.
                if (DailyViewModel.isTodayDailyComplete().not()) { // play daily game
                    ActivityNavigation.startGameActivity(this, ActivityNavigation.PARAM_GAME_MODE_DAILY, ActivityNavigation.PARAM_FROM_MAIN)
                } else {
                    ActivityNavigation.startDailyActivity(this)
                }
            }
            R.id.classicView -> ActivityNavigation.startGameActivity(this, ActivityNavigation.PARAM_GAME_MODE_LEVEL, ActivityNavigation.PARAM_FROM_MAIN)
            R.id.editProfileLL -> EditProfileDialog.show(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserProfileChangedEvent(event: UserProfileChangedEvent?) {
        // Loads through the application context and crops the avatar to a circle; mAvatarView!!
        // throws if this runs before initBaseView.
        Glide.with(App.Instance.getInstance()!!).load(UserProxy.getAvatar()).apply(RequestOptions.bitmapTransform(CircleCrop())).into(mAvatarView!!)
        mNicknameView?.text = UserProxy.nickname
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMoneyChangedEvent(event: MoneyChangedEvent?) {
        // In the animated path the Lottie coin animation starts unless it is already running, and
        // the count changes 500 ms later, during the animation; otherwise the count updates at
        // once.
        if (isPlayGoldAnimation) {
            if (!mGoldLav!!.isAnimating) {
                mGoldLav!!.playAnimation()
            }
            MainHandlerUtil.postDelayed(
                Runnable { mGoldView!!.setCoinCount(UserProxy.getGold()) },
                500
            )
            isPlayGoldAnimation = false
        } else {
            mGoldView!!.setCoinCount(UserProxy.getGold())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLevelChangedEvent(event: LevelChangedEvent?) {
        // Daily-mode level changes are ignored; this label shows level-mode progress only.
        if (event != null && event.isDaily) {
            return
        }
        // With no event it shows the stored currentLevel plus one (4 shows 5); an event's level is
        // shown as given.
        val level = if (event == null)
            GameViewModel.createWordLibrary(false).initProgressInfo().currentLevel + 1
        else
            event.level
        mLevelInfoView!!.text = level.toString()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFeverLevelChangedEvent(event: FeverLevelChangedEvent?) {
        // With no event it shows the stored best streak; otherwise the event's level.
        val level = if (event == null)
            FeverViewModel.createWordLibrary().initProgressInfo().bestStreak
        else
            event.level
        mFeverLevelInfoView!!.text = level.toString()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also reached when registration never happened because the copy failed; EventBus then
        // only logs that the subscriber was not registered.
        EventBus.getDefault().unregister(this)
    }
}

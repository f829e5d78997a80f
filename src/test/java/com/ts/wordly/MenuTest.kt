/*
 * Robolectric tests that drive the real screens: settings, the debug screen, the main menu's gold,
 * profile, rank and scoreboard dialogs, the back key and the rate-us prompt. The top-level helpers
 * start the app the way the launcher does, going from SplashActivity to MainActivity and then
 * SettingActivity through the intents each screen starts. They wait on the main looper for async
 * loading. User and app settings are read through UserProxy and AppSetting, and SoundManager's
 * pool is read by reflection. The Rx scheduler, the EventBus watcher and the SecurityManager are
 * replaced only inside try/finally blocks that restore them.
 */
package com.ts.wordly

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.media.SoundPool
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.ixretra.wordaily.word.chanllenge.R
import com.ts.wordly.business.game.GameActivity
import com.ts.wordly.business.game.debug.DebugActivity
import com.ts.wordly.business.main.MainActivity
import com.ts.wordly.business.setting.SettingActivity
import com.ts.wordly.business.splash.SplashActivity
import com.ts.wordly.common.AppSetting
import com.ts.wordly.common.dialog.EditProfileDialog
import com.ts.wordly.common.dialog.GameGuideDialog
import com.ts.wordly.common.dialog.RankDialog
import com.ts.wordly.common.dialog.RateUsDialog
import com.ts.wordly.common.dialog.ScoreboardDialog
import com.ts.wordly.common.model.user.UserProxy
import com.ts.wordly.common.music.SoundManager
import com.ts.wordly.common.purchase.WordlyPurchase
import com.ts.wordly.common.widget.UserMoneyView
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.SubscriberExceptionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowSoundPool
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * Runs main-looper tasks due within ms. The default of 0 runs only what is due now.
 */
internal fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Loops the main looper while the IO thread or Glide's threads work, until done() or ~10 s. */
internal fun waitFor(done: () -> Boolean) {
    var n = 0
    // 500 rounds with 20 ms sleeps cap the wait at about 10 s, plus the time spent idling.
    while (!done() && n++ < 500) {
        idle()
        Thread.sleep(20)
    }
}

/**
 * Sends a down and an up at (1,1) through dispatchTouchEvent rather than performClick, so views
 * that react to touch events see the tap too.
 */
internal fun tap(v: View) {
    val t = SystemClock.uptimeMillis()
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1f, 1f, 0))
    idle()
}

internal fun startMain(): MainActivity {
    val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
    AppSetting.isFirstOpen = false // no classic game of its own on this first launch
    // MainActivity is built from the intent SplashActivity started, as a real launch would be.
    val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    // Filled level info is the sign that the main screen finished loading.
    waitFor { main.findViewById<TextView>(R.id.levelInfoTv).text.isNotEmpty() }
    return main
}

private fun openSettings(): SettingActivity {
    val main = startMain()
    tap(main.findViewById(R.id.settingView))
    return Robolectric.buildActivity(SettingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
}

/** Sounds the SoundManager's pool has played so far (none while it has no pool). */
private fun soundsPlayed(): Int {
    // Reads SoundManager's private static pool by reflection. With no pool yet, the count is 0.
    val pool = ReflectionHelpers.getStaticField<SoundPool?>(SoundManager::class.java, "mSoundPool") ?: return 0
    // The count is the size of the shadow pool's playedSounds list.
    return ReflectionHelpers.getField<List<*>>(Shadow.extract<ShadowSoundPool>(pool), "playedSounds").size
}

@RunWith(RobolectricTestRunner::class)
class SettingTest {

    @Test
    fun settingRowsWork() {
        val setting = openSettings()
        // Expects the version name and code in this exact form.
        assertEquals("v2.4.0 (35)", setting.findViewById<TextView>(R.id.versionTV).text.toString())
        setting.findViewById<View>(R.id.howToPlayRL).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is GameGuideDialog)
        setting.findViewById<View>(R.id.rateUsRL).performClick()
        val market = shadowOf(setting).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=${setting.packageName}", market.dataString)
        val removeAds = setting.findViewById<View>(R.id.removeAdRL)
        // Tapping remove-ads alone leaves the row. Only the billing listener's successful
        // completion makes the player VIP and hides it.
        removeAds.performClick()
        idle()
        assertEquals(View.VISIBLE, removeAds.visibility)
        WordlyPurchase.billingMgr.listener.onBuyComplete(true, Purchase(listOf("remove_ads")))
        idle()
        assertTrue(UserProxy.isVip())
        assertEquals(View.GONE, removeAds.visibility)
    }

    @Test
    fun debugScreenNeedsTenTapsAndTwoLongPresses() {
        val setting = openSettings()
        val version = setting.findViewById<View>(R.id.versionTV)
        repeat(9) { version.performClick() }
        version.performLongClick()
        setting.findViewById<View>(R.id.toolbarRL).performLongClick()
        assertNull(shadowOf(setting).nextStartedActivity)
        // The tenth tap completes the set: ten taps on the version, a long press on it and a long
        // press on the toolbar. The second half shows the order does not matter, because the start
        // happens when the last of these arrives.
        version.performClick()
        val intent = shadowOf(setting).nextStartedActivity
        assertEquals(DebugActivity::class.java.name, intent.component!!.className)
        // on a fresh screen, ten taps and the toolbar's long press are not enough either
        val other = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val otherVersion = other.findViewById<View>(R.id.versionTV)
        repeat(10) { otherVersion.performClick() }
        other.findViewById<View>(R.id.toolbarRL).performLongClick()
        assertNull(shadowOf(other).nextStartedActivity)
        otherVersion.performLongClick()
        assertEquals(DebugActivity::class.java.name, shadowOf(other).nextStartedActivity.component!!.className)

        val debug = Robolectric.buildActivity(DebugActivity::class.java, intent).setup().get()
        // The checkbox turns on test mode, and the mode is kept: a new DebugActivity shows it
        // checked.
        debug.findViewById<CheckBox>(R.id.useTestServerCB).performClick()
        assertTrue(AppSetting.isTestMode())
        val again = Robolectric.buildActivity(DebugActivity::class.java, intent).setup().get()
        assertTrue(again.findViewById<CheckBox>(R.id.useTestServerCB).isChecked)
    }
}

/** A class of its own: the night mode AppCompatDelegate keeps is static, and would reach other tests. */
@RunWith(RobolectricTestRunner::class)
class SettingSwitchTest {

    @Test
    fun switchesAreKeptAndSoundOffSilences() {
        val setting = openSettings()
        // Both switches are flipped, turning dark mode on and sound off.
        setting.findViewById<View>(R.id.darkModeRL).performClick()
        setting.findViewById<View>(R.id.soundRL).performClick()
        idle()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val played = soundsPlayed()
        SoundManager.playSound(SoundManager.SOUND_KB_PRESS)
        // With sound off, playSound must not add to the pool's played list.
        assertEquals(played, soundsPlayed())

        val again = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertTrue(again.findViewById<CheckBox>(R.id.darkModeSwitch).isChecked)
        // A new settings screen reads back both saved states.
        assertFalse(again.findViewById<CheckBox>(R.id.soundSwitch).isChecked)
        again.findViewById<View>(R.id.soundRL).performClick()
        SoundManager.playSound(SoundManager.SOUND_KB_PRESS)
        // Turning sound on again lets exactly one more sound play.
        assertEquals(played + 1, soundsPlayed())
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainMenuTest {

    /**
     * Samples the middle pixel of the bitmap shown by the ImageView.
     */
    private fun centre(view: ImageView): Int {
        val bitmap = (view.drawable as BitmapDrawable).bitmap
        return bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
    }

    /** The player's gold changes while the word database is still being copied (held here). */
    @Test
    fun goldChangedDuringTheDatabaseCopyIsShown() {
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        val failures = ArrayList<SubscriberExceptionEvent>()
        val watcher = object {
            @Subscribe
            fun onFailure(event: SubscriberExceptionEvent) { failures.add(event) }
        }
        EventBus.getDefault().register(watcher)
        try {
            AppSetting.isFirstOpen = false
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val gold = UserProxy.getGold()
            UserProxy.incrementGold(50)
            io.triggerActions()
            waitFor { main.findViewById<TextView>(R.id.levelInfoTv).text.isNotEmpty() }
            assertEquals(listOf<Throwable>(), failures.map { it.throwable })
            assertEquals(gold + 50, main.findViewById<UserMoneyView>(R.id.goldView).coinCount)
        } finally {
            // Restores the real schedulers and removes the watcher even when an assertion fails.
            RxJavaPlugins.reset()
            EventBus.getDefault().unregister(watcher)
        }
    }

    @Test
    fun editProfileSavesNicknameAndAvatar() {
        val main = startMain()
        tap(main.findViewById(R.id.editProfileLL))
        val dialog = ShadowDialog.getLatestDialog() as EditProfileDialog
        val name = dialog.findViewById<EditText>(R.id.nicknameET)
        // An empty nickname shows a toast and leaves the dialog open.
        name.setText("")
        dialog.findViewById<View>(R.id.saveBtn).performClick()
        idle()
        assertEquals(main.getString(R.string.dialog_edit_profile_name), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        name.setText("Ann")
        // Chooses the avatar at position 2, which the test expects to show def_avatar3.
        dialog.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle()
        dialog.findViewById<View>(R.id.saveBtn).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertEquals("Ann", main.findViewById<TextView>(R.id.nicknameTV).text.toString())
        assertEquals(2, UserProxy.getAvatarPosition())
        val avatar = main.findViewById<ImageView>(R.id.avatarIV)
        val chosen = BitmapFactory.decodeResource(main.resources, R.drawable.def_avatar3)
        val expected = chosen.getPixel(chosen.width / 2, chosen.height / 2)
        // Glide loads off the main thread, so the test waits until the centre pixel matches the
        // chosen drawable.
        waitFor { avatar.drawable is BitmapDrawable && centre(avatar) == expected }
        assertEquals(expected, centre(avatar))
    }

    @Test
    fun rankAndScoreboardShowThePlayer() {
        val main = startMain()
        tap(main.findViewById(R.id.rankView))
        val rank = ShadowDialog.getLatestDialog() as RankDialog
        val list = rank.findViewById<RecyclerView>(R.id.recyclerView)
        idle()
        // 13 rows: ten above the player, the player at index 10, and two below.
        assertEquals(13, list.adapter!!.itemCount)
        for (i in 8..12) {
            list.scrollToPosition(i)
            idle()
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            // Row i shows rank UserProxy.rank - 10 + i. For a rank of 50, rows 8 to 12 show 48 to
            // 52.
            assertEquals((UserProxy.rank - 10 + i).toString(), row.findViewById<TextView>(R.id.rankTV).text.toString())
            val nickname = row.findViewById<TextView>(R.id.nicknameTV)
            if (i == 10) {
                assertEquals(main.getString(R.string.result_me), nickname.text.toString())
                assertEquals(0xFF76520A.toInt(), nickname.currentTextColor)
            } else {
                assertNotEquals(0xFF76520A.toInt(), nickname.currentTextColor)
            }
        }
        rank.findViewById<View>(R.id.close).performClick()
        // Lets the dialog's hide animation finish before the next dialog opens.
        idle(1000)

        // Four finished levels, three of them won, change the scoreboard values checked below.
        UserProxy.onLevelComplete(true)
        UserProxy.onLevelComplete(true)
        UserProxy.onLevelComplete(false)
        UserProxy.onLevelComplete(true)
        val item = UserProxy.getScoreItem()
        tap(main.findViewById(R.id.scoreView))
        val board = ShadowDialog.getLatestDialog() as ScoreboardDialog
        idle()
        val grid = board.findViewById<RecyclerView>(R.id.recyclerView)
        val shown = (0 until 6).map {
            grid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.numTv).text.toString()
        }
        // Integer percentage: for example, 3 wins of 4 plays gives 75.
        val rate = item.win * 100 / item.played
        assertEquals(listOf("${item.played}", "${item.win}", "$rate", "${item.currentStreak}",
            "${item.bestStreak}", "${item.score}"), shown)
    }

    @Test
    fun backKeyAsksThenCloses() {
        val main = startMain()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        main.dispatchKeyEvent(back)
        assertEquals(main.getString(R.string.main_exit_again), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // After more than two seconds the next press counts as a first press again and only shows
        // the toast.
        Thread.sleep(2100) // the app times the two seconds on the wall clock
        ShadowToast.reset()
        main.dispatchKeyEvent(back)
        assertEquals(main.getString(R.string.main_exit_again), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)

        // The press that closes the app ends its process with System.exit(0), which would end
        // this JVM: for that one press a SecurityManager turns the exit into an exception.
        var exitStatus: Int? = null
        System.setSecurityManager(object : SecurityManager() {
            // An empty checkPermission lets the test install and remove the manager. checkExit
            // records the status and throws, so the JVM keeps running.
            override fun checkPermission(perm: java.security.Permission) {}
            override fun checkExit(status: Int) {
                exitStatus = status
                throw SecurityException("exit $status")
            }
        })
        try {
            main.dispatchKeyEvent(back)
        } finally {
            // Removed even if dispatchKeyEvent throws, so later tests can exit normally.
            System.setSecurityManager(null)
        }
        assertTrue(main.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        // The press within two seconds finishes the activity, kills its own process and exits with
        // status 0.
        assertEquals(0, exitStatus)
    }
}

@RunWith(RobolectricTestRunner::class)
class RateUsTest {

    /**
     * Opens a game from the main menu's classic button, building GameActivity from the intent it
     * started.
     */
    private fun openGame(main: MainActivity): GameActivity {
        tap(main.findViewById(R.id.classicView))
        val game = Robolectric.buildActivity(GameActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        return game
    }

    @Test
    fun rateUsShowsOnceAfterTwoPlays() {
        val main = startMain()
        AppSetting.incrementTotalPlayedCount()
        openGame(main)
        // After one counted play, opening a game does not prompt.
        assertFalse(ShadowDialog.getLatestDialog() is RateUsDialog)

        AppSetting.incrementTotalPlayedCount()
        openGame(main)
        // After the second counted play, the prompt shows.
        val rate = ShadowDialog.getLatestDialog() as RateUsDialog
        assertTrue(rate.isShowing)
        rate.findViewById<View>(R.id.actionBtn).performClick()
        idle()
        assertFalse(rate.isShowing)
        // The review flow asks Play's review service; with no Play Store here it ends in its error.
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("requestInAppReview") })

        openGame(main)
        // The latest dialog is still the earlier one, so the prompt is not shown a second time.
        assertTrue(ShadowDialog.getLatestDialog() === rate)
    }
}

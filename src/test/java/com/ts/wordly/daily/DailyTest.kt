/*
 * Covers the daily puzzle as a player reaches it: starting it from the main menu, winning or
 * losing by typing on the game's keyboard, the month calendar and its paid replay, the trophy
 * list, the trophy dialog the main screen queues, and the rules DailyViewModel applies to days,
 * months and results. The helpers drive the screens with touch events and by running the main
 * looper. record writes results straight through DailyViewModel. DailyViewModel is a shared
 * object, so helpers reset it after moving its month and day, and open destroys finished screens.
 * started and opened consume the application's queue of started intents, so each test reads them
 * in the order the screens opened.
 */
package com.ts.wordly.daily

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.ixretra.wordaily.word.chanllenge.R
import com.ts.wordly.business.game.GameActivity
import com.ts.wordly.business.game.daily.DailyActivity
import com.ts.wordly.business.game.daily.TrophyActivity
import com.ts.wordly.business.game.model.DailyViewModel
import com.ts.wordly.business.game.model.GameViewModel
import com.ts.wordly.business.game.result.ResultActivity
import com.ts.wordly.business.game.widget.KeyboardTextView
import com.ts.wordly.business.main.MainActivity
import com.ts.wordly.business.main.MainDialogManager
import com.ts.wordly.business.main.store.StoreActivity
import com.ts.wordly.business.splash.SplashActivity
import com.ts.wordly.common.AppSetting
import com.ts.wordly.common.dialog.TrophyAchieveDialog
import com.ts.wordly.common.model.game.LevelInfo
import com.ts.wordly.common.model.user.UserProxy
import com.ts.wordly.common.widget.UserMoneyView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.Locale

// The daily puzzle, its calendar and trophies, as a player reaches them. Calendar tests take a
// screen tall enough for the month's six rows of days.

private fun idle(ms: Long = 0) =
    if (ms > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)) else shadowOf(Looper.getMainLooper()).idle()

/** A finger's tap: the way AnimationScale* views and the keyboard keys take clicks. */
private fun tap(v: View, settle: Boolean = true) {
    // The down and up events land at (1, 1), inside any view of nonzero size, and are 50 ms apart,
    // so the view's own touch handling sees a short press.
    val t = SystemClock.uptimeMillis()
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
    // Passing settle = false leaves queued work unrun, so a caller can look at state
    // mid-animation, as the trophy dialog test does with the coin animation.
    if (settle) idle()
}

/** From the launcher to the main screen, its database copied. */
private fun startMain(): ActivityController<MainActivity> {
    val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
    val controller = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
    val level = controller.get().findViewById<TextView>(R.id.levelInfoTv)
    val deadline = System.currentTimeMillis() + 10000
    // The loop waits up to ten seconds, running looper work, for the level text that shows the
    // main screen has loaded.
    while (level.text.isEmpty() && System.currentTimeMillis() < deadline) { idle(); Thread.sleep(20) }
    // The first launch's classic game has shown its tutorial.
    AppSetting.getKV().encode("KEY_USER_GUIDE", true)
    return controller
}

/** The screens started and not yet looked at. */
private fun opened() = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()

/** The next screen started (by any screen), past the classic game a first launch opens. */
private fun started(cls: Class<*>): Intent {
    // At most one intent with gameMode 1001 is skipped, and only when it is first in the queue. A
    // null intent means nothing was started; it fails the class-name assert before the !! is
    // reached.
    var intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    if (intent?.getIntExtra("gameMode", 0) == 1001) intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(cls.name, intent?.component?.className)
    return intent!!
}

/**
 * Holds the controllers of every screen that open has built, so that later calls can tear down the
 * ones that finished.
 */
private val screens = ArrayList<ActivityController<out Activity>>()

/**
 * Opens a screen. Screens that closed are destroyed first, as the system does, and so is an older
 * calendar (the app keeps one), so that they leave the event bus.
 */
private fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
    // Because && binds tighter than ||, a screen is destroyed when it is finishing, or when it is
    // a calendar and another calendar is being opened. filter returns a new list, so removing from
    // screens inside the loop is allowed.
    for (old in screens.filter { it.get().isFinishing || it.get() is DailyActivity && cls == DailyActivity::class.java }) {
        // Pause, stop and destroy run in the order of the activity lifecycle.
        old.pause().stop().destroy()
        screens.remove(old)
    }
    // The controller is recorded before setup, and the activity is idled so that its startup work
    // has finished before the caller reads its views.
    return Robolectric.buildActivity(cls, intent).also { screens.add(it) }.setup().get().also { idle() }
}

private fun game(intent: Intent) = open(GameActivity::class.java, intent)

/** The calendar; without an intent, opened as the main menu opens it, today chosen. */
private fun calendar(intent: Intent? = null): DailyActivity {
    // Without an intent, reset puts the shared model back on the newest month and today. When an
    // intent is given, the model is left as the previous screen set it.
    if (intent == null) DailyViewModel.reset()
    return open(DailyActivity::class.java, intent ?: Intent(RuntimeEnvironment.getApplication(), DailyActivity::class.java))
}

/** Types each word on the game's keyboard and submits it. */
private fun guess(game: Activity, vararg words: String) {
    val keys = ArrayList<KeyboardTextView>()
    // Collects every KeyboardTextView under the keyboard by walking the view tree depth-first,
    // descending only into ViewGroups.
    fun walk(v: View) { if (v is KeyboardTextView) keys.add(v) else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
    walk(game.findViewById(R.id.keyboardView))
    for (word in words) {
        // Each letter is uppercased and matched against a key's text; first throws if no key shows
        // that letter, so words may use only the keyboard's letters.
        for (c in word.uppercase()) tap(keys.first { it.text.toString() == c.toString() })
        // Submitting and idling after each word lets the row be checked before the next word is
        // typed.
        game.findViewById<View>(R.id.submitBtn).performClick()
        idle()
    }
}

/** The answer of the daily the app is about to open. */
private fun dailyAnswer() = GameViewModel().apply { init(true) }.currentLevel.answer

/** Six words of the word list, none the answer: a lost game. Then Done on the lost sheet. */
private fun lose(game: Activity) {
    // The answer is read from a fresh GameViewModel set up for the daily, so that the guesses can
    // avoid it.
    val answer = dailyAnswer()
    // Seven candidates minus the answer always leave at least six: if the answer is among them,
    // the seventh word takes its place.
    guess(game, *listOf("about", "above", "abuse", "actor", "acute", "admit", "adopt").filter { it != answer }.take(6).toTypedArray())
    // The 1000 ms gives the lost sheet time to show before its button is tapped; the 600 ms
    // afterwards lets the game close and start its next screen.
    idle(1000)
    tap(ShadowDialog.getLatestDialog().findViewById(R.id.nextLevelBtn))
    idle(600)
}

private fun win(game: Activity) {
    // A single guess of the answer wins, and the 5000 ms covers the delayed work that follows, up
    // to the next screen being started.
    guess(game, dailyAnswer())
    idle(5000)
}

/** Records results for days of a month (a position of dailyMonthList), as a finished game does. */
private fun record(position: Int, right: Boolean, days: IntRange) {
    // markCheckedDailyComplete records against the chosen month and day, so both are set before
    // each mark; the reset afterwards puts the shared model back.
    DailyViewModel.currentMonthPosition = position
    for (day in days) {
        DailyViewModel.checkedDayNumber = day
        DailyViewModel.markCheckedDailyComplete(right)
    }
    DailyViewModel.reset()
}

/**
 * The index of the newest month, which DailyRulesTest checks is the current month.
 */
private val lastMonth get() = DailyViewModel.dailyMonthList.size - 1

/**
 * Locale.US keeps the month names in English whatever the device locale, as in "September 2022".
 */
private fun monthTitle(position: Int) = SimpleDateFormat("MMMM yyyy", Locale.US).format(DailyViewModel.dailyMonthList[position])

/**
 * The month's length comes from the Calendar's actual maximum day, for example 30 for September.
 */
private fun daysIn(position: Int) = Calendar.getInstance().apply { timeInMillis = DailyViewModel.dailyMonthList[position] }.getActualMaximum(Calendar.DAY_OF_MONTH)

/** A day cell of the month page the calendar shows. */
private fun dayCell(d: DailyActivity, day: Int): View {
    // The ViewPager2's first child is its internal RecyclerView. The current page is found there,
    // then that page's day grid, and then the laid-out cell whose text equals the day; first
    // throws if no such cell is laid out.
    val pager = d.findViewById<ViewPager2>(R.id.view_pager)
    val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
    val days = page.findViewById<RecyclerView>(R.id.recyclerView)
    return (0 until days.childCount).map { days.getChildAt(it) }.first { it.findViewById<TextView>(R.id.dayTV).text == day.toString() }
}

/**
 * Returns null when the dot's background is not a ShapeDrawable, which the calendar test treats as
 * having no dot.
 */
private fun dotColor(cell: View) = (cell.findViewById<View>(R.id.circleView).background as? android.graphics.drawable.ShapeDrawable)?.paint?.color

/**
 * A positive dx starts near the left edge and drags right, paging back a month; a negative dx
 * starts at x = 320 and drags left, paging forward. The move comes in ten 10 ms steps and ends
 * with a lift at 120 ms.
 */
private fun swipe(pager: View, dx: Float) {
    val t = SystemClock.uptimeMillis()
    val x = if (dx > 0) 40f else 320f
    pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100f, 0))
    for (k in 1..10) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x + dx * k / 10, 100f, 0))
    pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, 100f, 0))
    // The 1000 ms lets the pager settle on its new page.
    idle(1000)
}

/**
 * createdFromResId names the resource the image's drawable was loaded from.
 */
private fun resId(v: ImageView) = shadowOf(v.drawable).createdFromResId

/** A device clock set in 2022: the app's check of the clock answers no. */
@Implements(DailyViewModel::class, isInAndroidSdk = false)
class ShadowDeviceClockIn2022 {
    /**
     * The shadow replaces isValidateLocalTime with one that answers false; it only takes effect
     * because the test instruments that package.
     */
    @Implementation
    fun isValidateLocalTime(): Boolean = false
}

@RunWith(RobolectricTestRunner::class)
class DailyGameTest {

    /**
     * The daily's game intent has gameMode 1002, and its help button shows the calendar icon and
     * opens the calendar. Winning starts the result screen with from=9001, finishes the game and
     * marks today as right in this month's progress, while the main screen's level number stays at
     * 1.
     */
    @Test
    fun dailyFromTheMainMenuPlaysTodaysLevelAndAWinRecordsTheDay() {
        val main = startMain().get()
        tap(main.findViewById(R.id.dailyView))
        val intent = started(GameActivity::class.java)
        assertEquals(1002, intent.getIntExtra("gameMode", 0))
        val game = game(intent)
        assertEquals(R.drawable.ic_calendar, shadowOf(game.findViewById<View>(R.id.helpBtn).background).createdFromResId)
        assertEquals(game.getString(R.string.main_mode_daily), game.findViewById<TextView>(R.id.levelInfoTv).text.toString())
        game.findViewById<View>(R.id.helpBtn).performClick()
        // Consuming the calendar intent here makes the result screen the next one that started
        // reads.
        started(DailyActivity::class.java)

        win(game)
        assertEquals(9001, started(ResultActivity::class.java).getIntExtra("from", 0))
        assertTrue(game.isFinishing)
        assertTrue(DailyViewModel.isTodayDailyComplete())
        assertTrue(DailyViewModel.getDailyMonthProgressInfo(DailyViewModel.currentMonthDate)!!.isRight(LocalDate.now().dayOfMonth))
        assertEquals("1", main.findViewById<TextView>(R.id.levelInfoTv).text.toString())
    }

    /**
     * With the clock check answering false, tapping daily shows the phone-time toast. opened
     * drains the whole queue, so the check covers every intent that was started.
     */
    @Test
    @Config(shadows = [ShadowDeviceClockIn2022::class], instrumentedPackages = ["com.ts.wordly.business.game.model"])
    fun aDeviceClockBefore2023IsRefusedWithItsToast() {
        val main = startMain().get()
        tap(main.findViewById(R.id.dailyView))
        assertEquals(main.getString(R.string.tip_phone_time_error), ShadowToast.getTextOfLatestToast())
        assertTrue(opened().none { it.getIntExtra("gameMode", 0) == 1002 || it.component?.className == DailyActivity::class.java.name })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class DailyCalendarTest {

    /**
     * After a loss the day is complete but not right, and no calendar opens. Tapping daily again
     * opens the calendar on the newest month, with Restart as its action and actionIv shown.
     * Restart charges 200 gold and starts the game with clearProgress; losing that game returns to
     * the calendar.
     */
    @Test
    fun aLostDailyOpensTheCalendarWhereAPaidReplayStartsItAfreshAndComesBack() {
        val main = startMain().get()
        tap(main.findViewById(R.id.dailyView))
        val first = game(started(GameActivity::class.java))
        lose(first)
        assertTrue(first.isFinishing)
        assertTrue(opened().none { it.component?.className == DailyActivity::class.java.name })
        val today = DailyViewModel.getDailyMonthProgressInfo(DailyViewModel.currentMonthDate)!!
        assertTrue(today.isComplete(LocalDate.now().dayOfMonth) && !today.isRight(LocalDate.now().dayOfMonth))

        tap(main.findViewById(R.id.dailyView))
        val cal = calendar(started(DailyActivity::class.java))
        assertEquals(monthTitle(lastMonth), cal.findViewById<TextView>(R.id.monthTitleTV).text.toString())
        assertEquals(cal.getString(R.string.common_restart), cal.findViewById<TextView>(R.id.actionTv).text.toString())
        assertEquals(View.VISIBLE, cal.findViewById<View>(R.id.actionIv).visibility)
        val gold = UserProxy.getGold()
        tap(cal.findViewById(R.id.actionBtn))
        val intent = started(GameActivity::class.java)
        // For example, a balance of 1000 drops to 800 once the restart is paid for.
        assertEquals(gold - 200, UserProxy.getGold())
        assertTrue(intent.getBooleanExtra("clearProgress", false))
        val replay = game(intent)
        // No dialog is still showing when the replayed game opens.
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })
        lose(replay)
        assertTrue(replay.isFinishing)
        val back = calendar(started(DailyActivity::class.java))

        // Short of 200 gold, the paid replay opens the store instead.
        UserProxy.incrementGold(100 - UserProxy.getGold())
        tap(back.findViewById(R.id.actionBtn))
        assertEquals("calendar", started(StoreActivity::class.java).getStringExtra("from"))
        // Nothing is charged when the store opens instead of the game.
        assertEquals(100, UserProxy.getGold())
    }

    /**
     * Of the previous month, day 1 is recorded as solved and day 2 as lost before the calendar
     * opens.
     */
    @Test
    fun daysAreColouredByResultAndChoosingOneSetsTheAction() {
        record(lastMonth - 1, true, 1..1)
        record(lastMonth - 1, false, 2..2)
        val cal = calendar()
        val today = LocalDate.now().dayOfMonth
        // Days to come: grey, without a dot, not to be chosen.
        for (day in today + 1..daysIn(lastMonth)) {
            // If today is the month's last day, the range is empty and the loop checks nothing.
            assertTrue(dotColor(dayCell(cal, day)) == null && dayCell(cal, day).findViewById<TextView>(R.id.dayTV).currentTextColor == 0xFF8A9EAD.toInt())
            dayCell(cal, day).performClick()
            idle()
            assertEquals(today, DailyViewModel.checkedDayNumber)
        }
        // The left arrow moves the calendar to the previous month, where the recorded days are.
        tap(cal.findViewById(R.id.leftBtn))
        idle(1000)
        // Day 1 (solved) offers Replay, day 2 (lost) offers Restart, and day 3 (not played) offers
        // Play; only Restart shows actionIv.
        for ((day, text) in listOf(1 to R.string.common_replay, 2 to R.string.common_restart, 3 to R.string.common_play)) {
            dayCell(cal, day).performClick()
            idle()
            assertEquals(cal.getString(text), cal.findViewById<TextView>(R.id.actionTv).text.toString())
            assertEquals(if (day == 2) View.VISIBLE else View.GONE, cal.findViewById<View>(R.id.actionIv).visibility)
        }
        // Solved green, lost red, the chosen day white, a day not played grey.
        assertEquals(listOf(0xFF45BB7B, 0xFFF16969, 0xFFFFFFFF, 0xFFB5BEC5).map { it.toInt() }, (1..4).map { dotColor(dayCell(cal, it)) })

        // The solved day's free replay: its result cleared, its puzzle started afresh.
        dayCell(cal, 1).performClick()
        // The replay's game intent carries from=9002 and clearProgress. It has already removed day
        // 1's result and moved checkedMonthDate to the previous month.
        idle()
        tap(cal.findViewById(R.id.actionBtn))
        val intent = started(GameActivity::class.java)
        assertTrue(intent.getIntExtra("from", 0) == 9002 && intent.getBooleanExtra("clearProgress", false))
        assertFalse(DailyViewModel.getDailyMonthProgressInfo(DailyViewModel.dailyMonthList[lastMonth - 1])!!.isComplete(1))
        assertEquals(DailyViewModel.dailyMonthList[lastMonth - 1], DailyViewModel.checkedMonthDate)
    }

    @Test
    fun monthPagesRunFromSeptember2022ToThisMonthByArrowsAndSwipes() {
        val cal = calendar()
        val title = cal.findViewById<TextView>(R.id.monthTitleTV)
        val left = cal.findViewById<View>(R.id.leftBtn)
        val right = cal.findViewById<View>(R.id.rightBtn)
        assertEquals(monthTitle(lastMonth), title.text.toString())
        assertFalse(right.isEnabled)
        swipe(cal.findViewById(R.id.view_pager), 280f)
        assertEquals(monthTitle(lastMonth - 1), title.text.toString())
        assertTrue(right.isEnabled)
        // The 500 ms between taps lets each page change finish before the arrow is read again.
        while (left.isEnabled) { tap(left); idle(500) }
        assertEquals("September 2022", title.text.toString())
        assertEquals(0, cal.findViewById<ViewPager2>(R.id.view_pager).currentItem)
        swipe(cal.findViewById(R.id.view_pager), -280f)
        assertEquals("October 2022", title.text.toString())
    }

    @Test
    fun leavingTheCalendarWithoutPlayingPutsTheChosenDayBack() {
        val cal = calendar()
        val checked = DailyViewModel.checkedDate
        tap(cal.findViewById(R.id.leftBtn))
        idle(1000)
        dayCell(cal, 1).performClick()
        idle()
        assertEquals(DailyViewModel.dailyMonthList[lastMonth - 1], DailyViewModel.checkedDate)
        cal.findViewById<View>(R.id.backBtn).performClick()
        assertTrue(cal.isFinishing)
        assertEquals(checked, DailyViewModel.checkedDate)
        assertEquals(lastMonth, DailyViewModel.currentMonthPosition)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DailyTrophiesTest {

    /**
     * In the previous month, seven days are right and day 8 is lost, which gives "7/N" and two lit
     * trophies for 3 and 7 days. In the month before it, every day is right, which gives "N/N" and
     * all four lit.
     */
    @Test
    fun theMonthsTrophiesAndProgressFollowItsSolvedDays() {
        record(lastMonth - 1, true, 1..7)
        record(lastMonth - 1, false, 8..8)
        record(lastMonth - 2, true, 1..daysIn(lastMonth - 2))
        val cal = calendar()
        val trophies = intArrayOf(R.id.trophyView1, R.id.trophyView2, R.id.trophyView3, R.id.trophyView4)
        // Each pass taps left once, so the first pass shows lastMonth - 1 and the second shows
        // lastMonth - 2, matching the list's order.
        for ((position, lit) in listOf(lastMonth - 1 to 2, lastMonth - 2 to 4)) {
            tap(cal.findViewById(R.id.leftBtn))
            idle(1000)
            val days = daysIn(position)
            val right = if (lit == 4) days else 7
            assertEquals("$right/$days", cal.findViewById<TextView>(R.id.totalPNV).text.toString())
            for (i in 0..3) {
                val icon = cal.findViewById<ViewGroup>(trophies[i]).getChildAt(0) as ImageView
                // A lit trophy has no colour filter and full alpha.
                assertEquals(i < lit, icon.colorFilter == null && icon.alpha == 1f)
            }
            val bar = cal.findViewById<View>(R.id.dailyProgressView)
            val bitmap = Bitmap.createBitmap(bar.width, bar.height, Bitmap.Config.ARGB_8888)
            bar.draw(Canvas(bitmap))
            // Integer maths places the fill's end: with a 300 px bar and 7 of 30 days it ends at
            // 70, so pixels 62 and 78 fall on either side. A full month has nothing to the right,
            // so the grey check is skipped.
            assertEquals(0xFF45BB7B.toInt(), bitmap.getPixel(bar.width * right / days - 8, bar.height / 2))
            if (right < days) assertEquals(0xFFDDE3E8.toInt(), bitmap.getPixel(bar.width * right / days + 8, bar.height / 2))
        }
    }

    @Test
    fun theTrophyListShowsEachMonthUnderItsYearAndOpensTheChosenMonth() {
        val chosen = lastMonth - 3
        record(chosen, true, 1..14)
        val cal = calendar()
        tap(cal.findViewById(R.id.trophiesBtn))
        val list = open(TrophyActivity::class.java, started(TrophyActivity::class.java))
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Newest first: each year's heading, then its months; null stands for a heading.
        val expected = ArrayList<Pair<String, Int?>>()
        // Walking newest to oldest, a year heading is added the first time its year appears, so
        // each heading comes just before that year's months.
        for (month in lastMonth downTo 0) {
            val year = SimpleDateFormat("yyyy").format(DailyViewModel.dailyMonthList[month])
            if (expected.none { it.first == year }) expected.add(year to null)
            expected.add(SimpleDateFormat("MMMM").format(DailyViewModel.dailyMonthList[month]) to month)
        }
        assertEquals(expected.size, rv.adapter!!.itemCount)
        // Scrolling and idling first makes the holder exist before it is read.
        fun row(i: Int): View { rv.scrollToPosition(i); idle(); return rv.findViewHolderForAdapterPosition(i)!!.itemView }
        for (i in expected.indices) assertEquals(expected[i].first, row(i).findViewById<TextView>(R.id.titleTV).text.toString())
        // September 2022: nothing solved, a grey first trophy.
        val first = row(expected.size - 1).findViewById<ImageView>(R.id.iconIV)
        // The row of the oldest month, September 2022, comes last in the list.
        assertTrue(resId(first) == R.drawable.ic_trophy1 && first.colorFilter != null)
        val chosenRow = row(expected.indexOfFirst { it.second == chosen })
        assertEquals(R.drawable.ic_trophy3, resId(chosenRow.findViewById(R.id.iconIV)))
        // The subtitle reads, for example, "14 / 30" for a 30-day month.
        assertEquals("14 / ${daysIn(chosen)}", chosenRow.findViewById<TextView>(R.id.subTitleTV).text.toString())
        // Tapping the month's row finishes the list and moves the calendar's pager to that month.
        tap(chosenRow)
        idle(1000)
        assertTrue(list.isFinishing)
        assertEquals(monthTitle(chosen), cal.findViewById<TextView>(R.id.monthTitleTV).text.toString())
        assertEquals(chosen, cal.findViewById<ViewPager2>(R.id.view_pager).currentItem)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class TrophyDialogTest {

    /**
     * Two days of the previous month are recorded as right, and winning day 3 through the calendar
     * makes three, the first trophy. Its dialog is queued while the main screen is paused and
     * shows after resume, titled with that month and offering x 200. Sharing starts ACTION_SEND,
     * the action button plays the coin animation and adds 200 gold, and solving day 3 again queues
     * nothing.
     */
    @Test
    fun aTrophyReachedQueuesItsDialogOnTheMainScreenOncePerMonth() {
        val controller = startMain()
        val main = controller.get()
        record(lastMonth - 1, true, 1..2)
        tap(main.findViewById(R.id.dailyView))
        // The main screen stays paused while the game and calendar run, and the queue holds the
        // dialog until the resume below.
        controller.pause()
        val today = game(started(GameActivity::class.java))
        // From today's game, help opens the calendar, where an earlier day is then chosen.
        today.findViewById<View>(R.id.helpBtn).performClick()
        val cal = calendar(started(DailyActivity::class.java))
        tap(cal.findViewById(R.id.leftBtn))
        idle(1000)
        dayCell(cal, 3).performClick()
        idle()
        tap(cal.findViewById(R.id.actionBtn))
        // Starting the chosen day's game finishes today's game.
        assertTrue(today.isFinishing)
        win(game(started(GameActivity::class.java)))
        assertEquals(1, MainDialogManager.waitShowDialogList.size)

        controller.resume()
        idle(300)
        val dialog = ShadowDialog.getLatestDialog() as TrophyAchieveDialog
        assertTrue(dialog.isShowing)
        assertEquals(monthTitle(lastMonth - 1), dialog.findViewById<TextView>(R.id.titleTV).text.toString())
        assertEquals("x 200", dialog.findViewById<TextView>(R.id.tool1TV).text.toString())
        // Draining the queue makes the next intent read the share intent.
        opened()
        dialog.findViewById<View>(R.id.shareBtn).performClick()
        val share = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        val month = SimpleDateFormat("MMMM").format(DailyViewModel.dailyMonthList[lastMonth - 1])
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(main.getString(R.string.tip_share_content3, month)))

        val coins = main.findViewById<LottieAnimationView>(R.id.goldLav)
        val deadline = System.currentTimeMillis() + 10000
        // Up to ten seconds are allowed for the coin animation's composition to load, since
        // without it the animation cannot start.
        while (coins.composition == null && System.currentTimeMillis() < deadline) { idle(); Thread.sleep(20) }
        val gold = UserProxy.getGold()
        // The tap is not settled, so the animation can be seen running before idle lets the dialog
        // close.
        tap(dialog.findViewById(R.id.actionBtn), settle = false)
        assertTrue(coins.isAnimating)
        idle()
        assertFalse(dialog.isShowing)
        assertEquals(gold + 200, UserProxy.getGold())
        // The 1000 ms lets the main screen's counter catch up with the new balance.
        idle(1000)
        assertEquals(gold + 200, main.findViewById<UserMoneyView>(R.id.goldView).coinCount)

        // The same day solved again: the month's trophy is not given twice.
        record(lastMonth - 1, true, 3..3)
        // The month still has three right days, so no new trophy dialog is queued.
        assertTrue(MainDialogManager.waitShowDialogList.isEmpty())
    }
}

@RunWith(RobolectricTestRunner::class)
class DailyRulesTest {

    /**
     * A day's level is its count of days since 2022-09-01, modulo the list size. With 100 levels,
     * October 1st is 30 days on and gives 30, and January 29th 2023 (position 4) is 150 days on
     * and gives 50. September's days 1 and 2 both give 1.
     */
    @Test
    fun aDayPicksTheLevelOfItsDistanceFromSeptember1st2022() {
        val levels = ArrayList((0 until 100).map { LevelInfo("rule$it", "word$it") })
        fun pick(position: Int, day: Int): Int {
            DailyViewModel.currentMonthPosition = position
            DailyViewModel.checkedDayNumber = day
            return DailyViewModel.getProgressInfo(levels).currentLevel
        }
        DailyViewModel.reset()
        val today = ChronoUnit.DAYS.between(LocalDate.of(2022, 9, 1), LocalDate.now())
        assertEquals((today % 100).toInt(), DailyViewModel.getProgressInfo(levels).currentLevel)
        // The first two days both play level 1; then one level a day, round the list.
        assertEquals(listOf(1, 1, 2, 30, 50), listOf(pick(0, 1), pick(0, 2), pick(0, 3), pick(1, 1), pick(4, 29)))
        // The last pick left the model on January 29th 2023, so the answer goes to level 50, which
        // moves its current row to 1.
        levels[50].appendNewAnswer("crane")
        assertEquals(1, DailyViewModel.getProgressInfo(levels).currentRowInLevel)
    }

    @Test
    fun theMonthsRunFromSeptember2022ToThisMonthAndTheMovesStopAtBothEnds() {
        val months = DailyViewModel.dailyMonthList
        val now = LocalDate.now()
        assertEquals((now.year - 2022) * 12 + now.monthValue - 8, months.size)
        for (i in months.indices) {
            val start = Calendar.getInstance().apply { clear(); set(2022, Calendar.SEPTEMBER, 1); add(Calendar.MONTH, i) }
            assertEquals(start.timeInMillis, months[i])
        }
        DailyViewModel.reset()
        val vm = DailyViewModel
        // At the newest month there is no next month. Stepping back lands on size - 2, and the
        // first month has no month before it. A value that is not a month start, such as months[1]
        // + 1, is refused and the position stays at 0.
        assertFalse(vm.canMoveToNextMonth() || vm.moveToNextMonthIfCan())
        assertTrue(vm.moveToBeforeMonthIfCan() && vm.canMoveToNextMonth())
        assertEquals(months.size - 2, vm.currentMonthPosition)
        assertTrue(vm.setCurrentMonthPositionByMonthDate(months[0]))
        assertFalse(vm.canMoveToBeforeMonth() || vm.moveToBeforeMonthIfCan())
        assertFalse(vm.setCurrentMonthPositionByMonthDate(months[1] + 1))
        assertEquals(0, vm.currentMonthPosition)
        assertTrue(vm.moveToNextMonthIfCan())
        assertEquals(months[1], vm.currentMonthDate)
    }

    @Test
    fun aDaysLatestResultReplacesTheEarlierOne() {
        val month = DailyViewModel.dailyMonthList[lastMonth - 2]
        record(lastMonth - 2, true, 5..5)
        val info = DailyViewModel.getDailyMonthProgressInfo(month)!!
        assertTrue(info.isRight(5) && info.getRightCount() == 1)
        record(lastMonth - 2, false, 5..5)
        assertTrue(info.isComplete(5) && !info.isRight(5) && info.getRightCount() == 0)
        record(lastMonth - 2, true, 5..5)
        assertTrue(info.isRight(5) && info.getRightCount() == 1)
    }

    @Test
    fun trophiesComeAt3And7And14DaysAndTheWholeMonthAndShowOneAtATime() {
        val main = startMain()
        val position = lastMonth - 1
        val days = daysIn(position)
        val trophies = mapOf(3 to 0, 7 to 1, 14 to 2, days to 3)
        for (day in 1..days) {
            val queued = MainDialogManager.waitShowDialogList.size
            record(position, true, day..day)
            val added = MainDialogManager.waitShowDialogList.drop(queued).map { (it as TrophyAchieveDialog).trophyType }
            assertEquals(listOfNotNull(trophies[day]), added)
        }
        // The main screen comes back twice within the queue's 200 ms delay.
        main.pause().resume().pause().resume()
        idle(300)
        // Only one of the queued dialogs is showing after the rapid resumes.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
    }
}

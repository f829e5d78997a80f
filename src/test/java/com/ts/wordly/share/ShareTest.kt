package com.ts.wordly.share

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.ixretra.wordaily.word.chanllenge.R
import com.ts.wordly.business.game.GameActivity
import com.ts.wordly.business.game.model.DailyViewModel
import com.ts.wordly.business.game.result.ResultActivity
import com.ts.wordly.business.game.widget.KeyboardView
import com.ts.wordly.business.main.MainActivity
import com.ts.wordly.common.AppSetting
import com.ts.wordly.common.dialog.TrophyAchieveDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration

private const val APP_LINK = "\nhttps://share.example/app"

private fun idle(time: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(time)

/** AnimationScale views and keyboard keys click on a touch, not on performClick. */
private fun touch(view: View) {
    for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
    }
    idle()
}

/** The text of the share intent the activity started last. */
private fun sharedText(activity: Activity): String {
    val share = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_SEND, share.action)
    assertEquals("text/plain", share.type)
    return share.getStringExtra(Intent.EXTRA_TEXT)!!
}

/** The main screen once its word database is copied, as StartTest waits for it. */
private fun mainScreen(): ActivityController<MainActivity> {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup()
    val level = main.get().findViewById<TextView>(R.id.levelInfoTv)
    val deadline = System.currentTimeMillis() + 10000
    while (level.text.isEmpty() && System.currentTimeMillis() < deadline) {
        idle()
        Thread.sleep(20)
    }
    return main
}

/** A classic game opened with the main screen's button, by a player who has seen the guide. */
private fun classicGame(): GameActivity {
    AppSetting.getKV().encode(AppSetting.KEY_USER_GUIDE, true)
    val main = mainScreen().get()
    touch(main.findViewById(R.id.classicView))
    val game = Robolectric.buildActivity(GameActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    idle()
    return game
}

/** Types the word on the game's keyboard and submits it. */
private fun guess(game: GameActivity, word: String) {
    val keyboard = game.findViewById<KeyboardView>(R.id.keyboardView)
    for (letter in word.uppercase()) {
        val found = ArrayList<View>()
        keyboard.findViewsWithText(found, letter.toString(), View.FIND_VIEWS_WITH_TEXT)
        touch(found.single())
    }
    game.findViewById<View>(R.id.submitBtn).performClick()
    idle()
}

@RunWith(RobolectricTestRunner::class)
class ShareTest {

    @Test
    fun resultScreenSharesTheGuessesAsColouredSquares() {
        val game = classicGame()
        guess(game, "smart")
        guess(game, "great")
        idle(Duration.ofSeconds(5))
        val result = Robolectric.buildActivity(ResultActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        touch(result.findViewById(R.id.shareBtn))
        assertEquals("My guesses today:\n\n⬜⬜\uD83D\uDFE8\uD83D\uDFE8\uD83D\uDFE9\n" +
                "\uD83D\uDFE9\uD83D\uDFE9\uD83D\uDFE9\uD83D\uDFE9\uD83D\uDFE9\n", sharedText(result))
    }

    @Test
    fun trophyDialogSharesTheTrophy() {
        val main = mainScreen()
        // A third daily win in a month earns the first trophy, shown when the main screen is back.
        for (day in 1..3) {
            DailyViewModel.checkedDayNumber = day
            DailyViewModel.markCheckedDailyComplete(true)
        }
        main.pause().resume()
        idle(Duration.ofSeconds(1))
        val dialog = ShadowDialog.getLatestDialog() as TrophyAchieveDialog
        dialog.findViewById<View>(R.id.shareBtn).performClick()
        val month = SimpleDateFormat("MMMM").format(DailyViewModel.currentMonthDate)
        assertEquals("I won a trophy in $month!$APP_LINK", sharedText(main.get()))
    }
}

/** Apart from ShareTest: the level's guesses stay in LevelInfoDAO's cached database. */
@RunWith(RobolectricTestRunner::class)
class LostSheetShareTest {

    @Test
    fun lostSheetSharesTheApp() {
        val game = classicGame()
        for (word in listOf("pound", "lymph", "block", "chunk", "windy", "music")) guess(game, word)
        val sheet = ShadowDialog.getLatestDialog()
        touch(sheet.findViewById(R.id.shareBtn))
        assertEquals("Play this word game with me!$APP_LINK", sharedText(game))
    }
}

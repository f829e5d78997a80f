/*
 * Robolectric tests of fever mode, driven through the real screens. A saved progress file sets the
 * starting level and score. The splash, main and fever activities are then built from the intents
 * each one starts. The tests tap key tiles, answer cells and the submit, hint, skip, shuffle and
 * dialog buttons, moving the main looper in 10 ms steps. Helpers read the state back from the
 * views: hidden keys by alpha 0, the answer row as text, crosses by drawable resource. The last
 * class drives FeverViewModel directly. Because the level store lives for the whole process, every
 * test in a class plays levels the others leave alone.
 */
package com.ts.wordly.fever

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixretra.wordaily.word.chanllenge.R
import com.ts.base.util.CryptoUtil
import com.ts.base.util.FileUtil
import com.ts.base.util.GsonUtil
import com.ts.wordly.App
import com.ts.wordly.business.fever.FeverActivity
import com.ts.wordly.business.fever.FeverResultActivity
import com.ts.wordly.business.fever.model.FeverViewModel
import com.ts.wordly.business.fever.widget.FeverTextView
import com.ts.wordly.business.game.widget.SubmitButton
import com.ts.wordly.business.main.MainActivity
import com.ts.wordly.business.main.store.StoreActivity
import com.ts.wordly.business.splash.SplashActivity
import com.ts.wordly.common.ads.AdsManager
import com.ts.wordly.common.db.LevelInfoDAO
import com.ts.wordly.common.model.fever.FeverProgressInfo
import com.ts.wordly.common.model.game.LevelInfo
import com.ts.wordly.common.model.user.UserProxy
import com.ts.wordly.common.widget.ColorfulRingProgressView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

// Fever mode. Levels used, from the asset dqwaf: 0 bleak, 1 muter, 2 tacky, 3 sword,
// 4 cloud (could), 10 snake (sneak), 15 cadet (acted), 17 first (rifts), 19 stalk (talks). The level store
// (LevelInfoDAO) is one per process, shared by the tests of a class: no level is played by two of them.

/** The clock in 10 ms steps, so that animation frames come as they would. */
private fun idle(ms: Long) = repeat((ms / 10).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }

/** A finger's tap: the scale views and the letter tiles take their click from touch events. */
private fun tap(v: View) {
    // Down and up share one event time; the up is stamped 50 ms later, so it reads as a short
    // press, not a long one.
    val t = SystemClock.uptimeMillis()
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
    // 400 ms of looper time lets the tile's fly animation and any click handling posted after the
    // release finish before the next step.
    idle(400)
}

/** A player at [level] with [score] (saved as the app saves it) taps the main menu's Fever button. */
private fun openFever(level: Int = 0, score: Int = 0): Pair<MainActivity, FeverActivity> {
    ShadowChoreographer.setPaused(true) // frames come only as the clock moves: the ring's ten seconds last
    // bestStreak is set equal to score, so the saved best never trails the saved score.
    val progress = FeverProgressInfo().also { it.currentLevel = level; it.score = score; it.bestStreak = score }
    // Written before the splash starts, so the app reads this level and score as the player's
    // fever progress when it loads.
    FileUtil.saveToLocalFile(RuntimeEnvironment.getApplication(), "en_progress_normal_f", GsonUtil.toJson(progress))
    // A launcher intent makes the splash open the main screen as it does on a real launch; that
    // start is read back with nextStartedActivity.
    val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
    val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    val label = main.findViewById<TextView>(R.id.feverLevelInfoTv)
    // Polls for up to ten wall-clock seconds, running the looper and sleeping so that background
    // work can post the label's text. The Fever button is tapped only after the level label shows
    // something.
    val deadline = System.currentTimeMillis() + 10000
    while (label.text.isEmpty() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    tap(main.findViewById(R.id.feverView))
    // The fever screen is built from the intent the main screen started on the tap.
    val fever = Robolectric.buildActivity(FeverActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    idle(1200) // laid out, ads loaded; the first launch's own classic game is left unopened
    // Each call of nextStartedActivity takes one intent off the queue, so this loop drains
    // whatever else the main screen started. Later reads then see only what the test itself
    // causes.
    while (shadowOf(main).nextStartedActivity != null) Unit
    return main to fever
}

/**
 * The keyboard's first child holds one row group per line of tiles. Tiles are flattened row by
 * row, and tiles that are not VISIBLE are dropped, so keys taken out of play do not count.
 */
private fun keys(a: FeverActivity): List<FeverTextView> {
    val rows = a.findViewById<ViewGroup>(R.id.feverKeyboardView).getChildAt(0) as ViewGroup
    return (0 until rows.childCount).flatMap { r -> (rows.getChildAt(r) as ViewGroup).let { row ->
        (0 until row.childCount).map { row.getChildAt(it) as FeverTextView } } }.filter { it.visibility == View.VISIBLE }
}
/**
 * Keys that flew into the row are left at alpha 0; their letters are sorted and joined, e.g. "COU"
 * after typing C, O, U.
 */
private fun hidden(a: FeverActivity) = keys(a).filter { it.alpha == 0f }.map { it.text }.sorted().joinToString("")
private fun cells(a: FeverActivity) = a.findViewById<ViewGroup>(R.id.feverAnswerView).let { g -> (0 until g.childCount).map { g.getChildAt(it) as FeverTextView } }
/**
 * An empty cell reads as a space, so a five-cell row with only the first and last filled is "C
 * D".
 */
private fun row(a: FeverActivity) = cells(a).joinToString("") { it.text.ifEmpty { " " } }
/**
 * Each letter taps the first visible tile with that text that is still at alpha 1. A repeated
 * letter therefore takes the next unused tile, and first throws if none is left.
 */
private fun type(a: FeverActivity, word: String) = word.forEach { c -> tap(keys(a).first { it.text == "$c" && it.alpha == 1f }) }
/**
 * Returns the button itself; callers read its state or isEnabled, or tap it.
 */
private fun submit(a: FeverActivity) = a.findViewById<SubmitButton>(R.id.submitBtn)
private fun score(a: FeverActivity) = a.findViewById<TextView>(R.id.scoreTV).text.toString()
/**
 * A cross counts as lit when its drawable was created from the checked-cross resource, so the
 * result runs from 0 to 3.
 */
private fun crosses(a: FeverActivity) = listOf(R.id.cross1IV, R.id.cross2IV, R.id.cross3IV).count {
    shadowOf(a.findViewById<ImageView>(it).drawable).createdFromResId == R.drawable.ic_fever_cross_checked
}

/** Keeps [keys] as fever word [answer]'s keys in the app's level store, as if drawn when it was first shown. */
private fun keepKeys(answer: String, keys: String) {
    // The record is keyed by the MD5 of "dqwaf_" plus the answer, with the keys as one-letter
    // strings and empty hint fields. It is parsed into a LevelInfo and created or updated in the
    // store, so the level finds these keys instead of drawing new ones.
    val json = GsonUtil.toJson(mapOf("levelId" to CryptoUtil.getMD5Text("dqwaf_$answer"), "answer" to answer,
        "feverKeycodeList" to keys.map { "$it" }, "hintedCharacters" to "", "hintedPosition" to ""))
    LevelInfoDAO.getInstance(App.getInstance()!!).doCreateOrUpdate(GsonUtil.fromJson(json, LevelInfo::class.java))
}

/** Three wrong words: [first] typed whole, then [rest] around the letters it left in place. */
private fun threeErrors(a: FeverActivity, first: String, rest: String) {
    // The first word is typed whole. Its right-placed letters stay in the row, and rest fills only
    // the blanks. For snake, SNEAK keeps S and N, and EAK fills the other three cells.
    type(a, first); tap(submit(a))
    // Two more wrong submissions of rest make three errors in all, which is what raises the
    // one-more-chance dialog.
    repeat(2) { type(a, rest); tap(submit(a)) }
}

@RunWith(RobolectricTestRunner::class)
class FeverPlayTest {

    @Test
    fun keysFlyIntoTheRowAndComeBack() {
        // Level 4 is cloud; COULD is a real word with the same letters, used to make a wrong
        // guess.
        val (_, a) = openFever(level = 4)
        val letters = keys(a).map { it.text }
        // Eight tiles: the answer's five letters and three other letters, all different.
        assertEquals(8, letters.size)
        val others = letters - listOf("C", "L", "O", "U", "D")
        assertEquals(3, others.toSet().size)

        type(a, "COU")
        assertEquals("COU  ", row(a))
        assertEquals("COU", hidden(a))
        assertFalse(submit(a).isEnabled)
        // Tapping the second cell sends back its letter and every letter after it; only C stays in
        // the row and hidden.
        tap(cells(a)[1])
        assertEquals("C    ", row(a))
        assertEquals("C", hidden(a))

        type(a, "LDUO")
        // LDUO after C spells CLDUO. The button shows the error state, and submitting it clears
        // the row without costing a cross.
        assertEquals(SubmitButton.STATE_ERROR, submit(a).state)
        tap(submit(a))
        assertEquals("     ", row(a))
        assertEquals("", hidden(a))
        assertEquals(0, crosses(a))

        type(a, "COULD")
        // COULD is accepted as a guess but is not the answer. The submit costs one cross and keeps
        // the right-placed C and D in the row.
        assertEquals(SubmitButton.STATE_ENABLE, submit(a).state)
        tap(submit(a))
        assertEquals("C   D", row(a))
        // The placed C and D leave the keyboard; the other six tiles remain.
        assertEquals((listOf("L", "O", "U") + others).sorted(), keys(a).map { it.text }.sorted())
        assertEquals("", hidden(a))
        assertEquals(1, crosses(a))
    }

    @Test
    fun thirdErrorOffersOneMoreChance() {
        // Level 10 is snake, and the saved score of 2 is what the result screen must report.
        val (main, a) = openFever(level = 10, score = 2)
        threeErrors(a, "SNEAK", "EAK")
        assertEquals(3, crosses(a))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Three seconds into the ten-second countdown, the dialog's counter reads 7 and its ring
        // is near two thirds full.
        idle(3000)
        assertEquals("7", dialog.findViewById<TextView>(R.id.circleTV).text.toString())
        assertEquals(66f, dialog.findViewById<ColorfulRingProgressView>(R.id.circlePV).getPercent(), 2f)

        // Watching the video closes the dialog, removes one cross and lets play go on.
        tap(dialog.findViewById(R.id.watchVideoBtn))
        idle(400)
        assertFalse(dialog.isShowing)
        assertEquals(2, crosses(a))
        assertFalse(a.isFinishing)

        // The next error ends the round at once: no second dialog opens, and the result screen
        // starts with the unchanged score.
        type(a, "EAK"); tap(submit(a))
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertTrue(a.isFinishing)
        val result = shadowOf(main).nextStartedActivity
        assertEquals(FeverResultActivity::class.java.name, result.component!!.className)
        assertEquals(2, result.getIntExtra("score", -1))

        // A new fever round from the main screen starts again from a score of 0.
        tap(main.findViewById(R.id.feverView))
        val next = Robolectric.buildActivity(FeverActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("0", score(next))
    }

    @Test
    fun closingOrRunningOutEndsTheRound() {
        // Level 15 is cadet. ACTED places only E, so ACTD fills the other four cells.
        val (main, a) = openFever(level = 15, score = 1)
        threeErrors(a, "ACTED", "ACTD")
        // Closing the one-more-chance dialog ends the round just as losing does.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.close))
        idle(400)
        assertTrue(a.isFinishing)
        assertEquals(FeverResultActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // Level 19 is stalk. TALKS places no letter, so the whole word is typed each time.
        val (main2, b) = openFever(level = 19, score = 1)
        threeErrors(b, "TALKS", "TALKS")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // After the three errors, nine more seconds leave the screen open. 1.5 s more passes the
        // ring's ten seconds, and the round ends.
        idle(9000)
        assertFalse(b.isFinishing)
        idle(1500)
        assertTrue(b.isFinishing)
        assertEquals(FeverResultActivity::class.java.name, shadowOf(main2).nextStartedActivity.component!!.className)
    }

    @Test
    fun resultScreenCreditsGold() {
        // Level 17 is first; RIFTS places only I, and RFTS fills the rest.
        val (main, a) = openFever(level = 17, score = 2)
        threeErrors(a, "RIFTS", "RFTS")
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.close))
        idle(400)
        val intent = shadowOf(main).nextStartedActivity
        val before = UserProxy.getGold()
        val result = Robolectric.buildActivity(FeverResultActivity::class.java, intent).setup().get()
        // The result screen shows the score of 2 and spells the unanswered word in lowercase
        // tiles.
        assertEquals("2", result.findViewById<TextView>(R.id.scoreTV).text.toString())
        val tiles = result.findViewById<ViewGroup>(R.id.wordLL)
        assertEquals("first", (0 until tiles.childCount).joinToString("") { (tiles.getChildAt(it) as TextView).text })
        // Opening the result screen credits two gold per point, so 2 points give 4.
        assertEquals(before + 4, UserProxy.getGold())

        tap(result.findViewById(R.id.doubleRewardBtn))
        // Double reward adds the same 4 again, for 8 in all, and closes the screen.
        assertEquals(before + 8, UserProxy.getGold())
        assertTrue(result.isFinishing)

        // A second result screen is built from the same intent; its again button starts a new
        // fever round at score 0.
        tap(Robolectric.buildActivity(FeverResultActivity::class.java, intent).setup().get().findViewById(R.id.againBtn))
        val next = Robolectric.buildActivity(FeverActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("0", score(next))
    }
}

@RunWith(RobolectricTestRunner::class)
class FeverRightWordTest {

    @Test
    fun rightWordScoresAndMovesOn() {
        // Fixed keys for bleak and muter make BLAME and MITER typable: every letter of each is
        // among that level's eight tiles.
        keepKeys("bleak", "KMBXALZE")
        // MUTER's letters plus I, Q, Z, so MITER can be typed as the wrong word.
        keepKeys("muter", "RQTIUZEM")
        val (main, a) = openFever()
        for ((i, word) in listOf("BLEAK", "MUTER", "TACKY").withIndex()) {
            // first a wrong word that places letters (BL, M TER), then the rest from the keys left
            if (i < 2) {
                type(a, listOf("BLAME", "MITER")[i])
                tap(submit(a))
                assertEquals(listOf("BL   ", "M TER")[i], row(a))
                // Only the letters whose places are still blank are typed. For bleak after BL,
                // that is "EAK"; for muter after M TER, it is "U".
                type(a, word.filterIndexed { p, _ -> row(a)[p] == ' ' })
            } else type(a, word)
            tap(submit(a))
            // The praise animation view becomes visible on a right word.
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.lav).visibility)
            var steps = 0
            // Waits up to 300 steps of 10 ms, about three seconds, for the score to move past i.
            while (score(a) == "$i" && steps++ < 300) idle(10)
            assertEquals("${i + 1}", score(a))
            // the stand-in's interstitial, shown at the third point, is used up and loading again
            assertEquals(i == 2, !AdsManager.isLoaded(AdsManager.POSITION_INTER))
            // The main screen's fever label follows the score.
            assertEquals("${i + 1}", main.findViewById<TextView>(R.id.feverLevelInfoTv).text.toString())
            // Each new word starts with an empty row.
            assertEquals("     ", row(a))
        }
        // The fourth word is sword, so its letters must all be on the keyboard now.
        assertTrue(listOf("S", "W", "O", "R", "D").all { c -> keys(a).any { it.text == c } })
    }
}

@RunWith(RobolectricTestRunner::class)
class FeverHintTest {

    @Test
    fun hintSkipShuffleAndTheStore() {
        // Level 4 is cloud; hints and skips are paid from the player's gold.
        val (main, a) = openFever(level = 4)
        val start = UserProxy.getGold()
        // the hint button takes one tap a second, by the wall clock
        val hint = { Thread.sleep(1100); tap(a.findViewById(R.id.hintView)) }
        hint()
        // A letter hint costs 150 gold and marks the key for C as present in the word.
        assertEquals(start - 150, UserProxy.getGold())
        assertEquals(FeverTextView.STATE_EXIST, keys(a).single { it.text == "C" }.getState())

        // After COULD places C and D, each further hint fills the next blank place from the left:
        // L, then O, then U.
        type(a, "COULD"); tap(submit(a))
        hint()
        assertEquals("CL  D", row(a))
        hint()
        assertEquals("CLO D", row(a))
        hint()
        // Filling the last place by hint completes the word, which then scores like a typed
        // answer.
        assertEquals("CLOUD", row(a))
        idle(1500)
        assertEquals("1", score(a))
        // Four hints at 150 each: start minus 600.
        assertEquals(start - 600, UserProxy.getGold())

        // Skipping shows the next word, aimed, in full and costs 200, for start minus 800 in all.
        tap(a.findViewById(R.id.skipView))
        assertEquals("AIMED", row(a))
        assertEquals(start - 800, UserProxy.getGold())
        idle(1500)
        assertEquals("2", score(a))

        // One letter is typed first, to check that shuffling also sends it back.
        type(a, "W")
        val order = keys(a).map { it.text }
        tap(a.findViewById(R.id.randomASIV))
        // Shuffle empties the row and returns the same letters in a new order.
        assertEquals("     ", row(a))
        assertEquals(order.sorted(), keys(a).map { it.text }.sorted())
        assertNotEquals(order, keys(a).map { it.text })

        // Skips while gold covers one. Once it falls below 200, a further skip opens the store
        // instead.
        while (UserProxy.getGold() >= 200) { tap(a.findViewById(R.id.skipView)); idle(1500) }
        tap(a.findViewById(R.id.skipView))
        assertEquals(StoreActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Hints until gold is below 150; the next hint then opens the store.
        while (UserProxy.getGold() >= 150) { hint(); idle(1500) }
        hint()
        assertEquals(StoreActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}

@RunWith(RobolectricTestRunner::class)
class FeverRulesTest {

    /**
     * A model initialised as the app initialises it, on the first fever word.
     */
    private fun model() = FeverViewModel().also { it.init() }

    @Test
    fun answerStateSetsAndHintChoices() {
        val model = model()
        assertEquals("bleak", model.currentLevel.answer)
        // With nothing known yet, the first letter of the answer that can be hinted is B.
        assertEquals("B", model.getFirstCanHintChar())
        // A hinted letter joins the contained set, and the next letter to hint moves on to L.
        model.appendHintChar("B")
        assertEquals(setOf("B"), model.getAnswerStateSet().second)
        assertEquals("L", model.getFirstCanHintChar())
        model.appendNewAnswer("lakes")
        model.appendNewAnswer("blame")
        // After lakes and blame, bleak's B and L are placed; A, K and E are in the word elsewhere;
        // S and M are absent.
        val (right, contained, absent) = model.getAnswerStateSet()
        assertEquals(setOf("B", "L"), right)
        assertEquals(setOf("A", "K", "E"), contained)
        assertEquals(setOf("S", "M"), absent)
        // Every letter of bleak is known, so no letter hint is left, and a place hint is offered
        // instead. E is the first letter not yet placed, at index 2.
        assertEquals("", model.getFirstCanHintChar())
        assertEquals(Pair("E", 2), model.getFirstCanHintCharAndPosition())

        // Position comes first and letter second. Placing E moves it from contained to right, and
        // the next place hint is A at index 3.
        model.appendHintCharAndPosition("2", "E")
        assertEquals(setOf("B", "L", "E"), model.getAnswerStateSet().first)
        assertEquals(setOf("A", "K"), model.getAnswerStateSet().second)
        assertEquals(Pair("A", 3), model.getFirstCanHintCharAndPosition())
    }

    @Test
    fun threeErrorsEndTheAllowance() {
        val model = model()
        // Two errors still leave an allowance; the third ends it.
        repeat(2) { model.incrementErrorTimes() }
        assertTrue(model.hasErrorTimes())
        model.incrementErrorTimes()
        assertFalse(model.hasErrorTimes())
        // The count stops at 3, so a fourth increment changes nothing and one decrement gives the
        // allowance back.
        model.incrementErrorTimes()
        assertEquals(3, model.getErrorTimes())
        model.decrementErrorTimes()
        assertTrue(model.hasErrorTimes())
    }

    @Test
    fun keyboardHoldsTheAnswersLettersAndThreeOthers() {
        val model = model()
        // The second fever word is muter.
        model.moveToNextLevel()
        val keys = model.currentLevel.getFeverKeycodeList()
        val others = ArrayList(keys)
        "MUTER".forEach { assertTrue(others.remove("$it")) }
        assertEquals(3, others.toSet().size)
        assertTrue(others.none { "MUTER".contains(it) })
        // A new LevelInfo with the same levelId and answer reads the same list, so the keys come
        // from the level store, not from a fresh draw.
        assertEquals(keys, LevelInfo(model.currentLevel.levelId, "muter").getFeverKeycodeList())
    }

    @Test
    fun noFeverWordRepeatsALetterAndPlayGoesOnPastTheLast() {
        val model = model() // the fever word library reads the list as the app does
        // Four hundred words in a row, each with five different letters.
        repeat(400) {
            assertEquals(model.currentLevel.answer, 5, model.currentLevel.answer.toSet().size)
            model.moveToNextLevel()
        }
        assertEquals("bleak", model.currentLevel.answer) // past the last word the list starts again
    }
}

/*
 * Robolectric tests of the classic game, reached from the main screen as a new player reaches it.
 * openMain sets the tutorial flag and waits for the level label; openClassic taps Classic and
 * builds GameActivity from the last game intent the main screen started. openClassic also keeps
 * the controller in games so leave can end the activity, and it records each praise animation.
 * SoundLogShadow replaces SoundPool so that sounds can name the played assets. row and keyColour
 * read the board as the player sees it, and later classes drive the word library, difficulty rules
 * and a single answer cell directly.
 */
package com.ts.wordly.game

import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.content.res.Configuration
import android.graphics.Color
import android.media.SoundPool
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.dramenix.ads.core.DramenixAdSDK
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixretra.wordaily.word.chanllenge.R
import com.ts.base.util.FileUtil
import com.ts.base.util.GsonUtil
import com.ts.wordly.business.game.GameActivity
import com.ts.wordly.business.game.model.GameViewModel
import com.ts.wordly.business.game.model.GuideHelper
import com.ts.wordly.business.game.model.difficulty.EasyDifficulty
import com.ts.wordly.business.game.model.difficulty.IDifficulty
import com.ts.wordly.business.game.model.difficulty.NormalDifficulty
import com.ts.wordly.business.game.model.difficulty.SuperEasyDifficulty
import com.ts.wordly.business.game.model.language.EnNormalWordLibrary
import com.ts.wordly.business.game.result.ResultActivity
import com.ts.wordly.business.game.widget.AnswerTextView
import com.ts.wordly.business.game.widget.AnswerView
import com.ts.wordly.business.game.widget.KeyboardView
import com.ts.wordly.business.game.widget.SubmitButton
import com.ts.wordly.business.main.MainActivity
import com.ts.wordly.business.main.store.StoreActivity
import com.ts.wordly.common.AppSetting
import com.ts.wordly.common.db.WordDatabase
import com.ts.wordly.common.dialog.ScoreboardDialog
import com.ts.wordly.common.model.user.UserProxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSoundPool
import java.time.Duration

// The classic game as a new player meets it: the main screen's Classic button, GameActivity in
// mode 1001, its first level "great". Each class runs in a JVM of its own, because the level
// database, the player and the event bus are app-wide singletons.

private const val RIGHT = "right"
/**
 * Labels used both by row and keyColour, so assertions compare plain strings.
 */
private const val PRESENT = "present"
private const val ABSENT = "absent"

/**
 * Runs every task due now on the main looper without moving its clock.
 */
private fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets time pass on the main looper, in steps, so that work from other threads lands too. */
private fun pass(ms: Long) {
    // Steps of 50 ms of looper time, each followed by a 2 ms wall-clock sleep so results posted
    // from other threads arrive; pass(1000) is 20 steps.
    repeat((ms / 50).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(2)
    }
}

/** A finger's press and release: the press-scale views click on the release. */
private fun press(view: View) {
    // The up follows the down by 10 ms; these views click on the release.
    val t = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1f, 1f, 0))
}

private fun tap(view: View) {
    press(view)
    idle()
}

/** The main screen, once the word database is copied; the tutorial is marked seen unless asked. */
private fun openMain(tutorial: Boolean = false): MainActivity {
    // The guide flag is stored as the opposite of tutorial, so false means the guide counts as
    // seen and does not open.
    AppSetting.getKV().encode(AppSetting.KEY_USER_GUIDE, !tutorial)
    val app = RuntimeEnvironment.getApplication()
    val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
    val level = main.findViewById<TextView>(R.id.levelInfoTv)
    val deadline = System.currentTimeMillis() + 10000
    // Waits up to ten wall-clock seconds, running the looper, until the level label has text, i.e.
    // the word database is ready.
    while (level.text.isEmpty() && System.currentTimeMillis() < deadline) {
        idle()
        Thread.sleep(20)
    }
    return main
}

/** The game the Classic button opens, or without the tap the one the first run opens by itself. */
private fun openClassic(main: MainActivity, tapClassic: Boolean = true): GameActivity {
    // Without the tap, 1.5 s of looper time lets the first run open the game by itself.
    if (tapClassic) tap(main.findViewById(R.id.classicView)) else pass(1500)
    // Pulls started intents until none is left, draining the queue. The last GameActivity intent
    // is chosen, so any other screen started on the way is skipped; last throws when there is
    // none.
    val started = generateSequence { shadowOf(main).nextStartedActivity }.toList()
    val intent = started.last { it.component?.className == GameActivity::class.java.name }
    val controller = Robolectric.buildActivity(GameActivity::class.java, intent).setup()
    val game = controller.get()
    // Kept so leave can take the activity through its end.
    games[game] = controller
    val lav = game.findViewById<View>(R.id.praiseView).findViewById<LottieAnimationView>(R.id.lav)
    // The Lottie view's animationResId field names the animation currently set on it.
    val shownRes = LottieAnimationView::class.java.getDeclaredField("animationResId").apply { isAccessible = true }
    lav.addAnimatorUpdateListener {
        val shown = shownRes.getInt(lav)
        // A resource is added only when it differs from the last one recorded, so one play's many
        // frame updates give a single entry.
        if (praised.lastOrNull() != shown) praised.add(shown)
    }
    idle()
    return game
}

/**
 * Filled by openClassic and emptied by leave.
 */
private val games = HashMap<GameActivity, ActivityController<GameActivity>>()

/** The back button, and the screen's end as the system ends it. */
private fun GameActivity.leave() {
    // The back button must finish the activity.
    findViewById<View>(R.id.backBtn).performClick()
    assertTrue(isFinishing)
    // Then pause, stop and destroy are driven as the system would drive them. remove(...)!! fails
    // for an activity not opened through openClassic.
    games.remove(this)!!.pause().stop().destroy()
}

/**
 * Shared by every game opened in the process; praises reads and clears it.
 */
private val praised = ArrayList<Int>()

/** The praise animations played since the last call. */
private fun praises(): List<Int> = praised.toList().also { praised.clear() }

/** The level the classic game stands on now, as the app reads it. */
private fun answerNow() = GameViewModel().apply { init(false) }.currentLevel.answer

private fun GameActivity.key(letter: Char): View {
    val found = ArrayList<View>()
    // Text search matches by containment and ignores case, so the first exact match is taken to
    // pick the key for that letter alone.
    findViewById<KeyboardView>(R.id.keyboardView).findViewsWithText(found, letter.toString(), View.FIND_VIEWS_WITH_TEXT)
    return found.first { (it as TextView).text.toString() == letter.toString() }
}

/** The delete key, the last of the keyboard's last row. */
private fun GameActivity.del() {
    // The delete key is the last child of the last row.
    val rows = findViewById<ViewGroup>(R.id.keyboardView)
    val last = rows.getChildAt(rows.childCount - 1) as ViewGroup
    last.getChildAt(last.childCount - 1).performClick()
    idle()
}

private fun GameActivity.type(word: String) = word.forEach { tap(key(it)) }

private fun GameActivity.submit() {
    findViewById<View>(R.id.submitBtn).performClick()
    idle()
}

/** A tap on the hint button; taps less than a second apart are ignored. */
private fun GameActivity.hint() {
    // Over a second of wall clock first, so the hint button's guard never drops the tap.
    Thread.sleep(1050)
    findViewById<View>(R.id.hintView).performClick()
    idle()
}

private val GameActivity.submitState get() = findViewById<SubmitButton>(R.id.submitBtn).state

/**
 * Answer rows are children of the answer view, and cells are children of a row.
 */
private fun GameActivity.cell(row: Int, col: Int) =
    (findViewById<AnswerView>(R.id.answerView).getChildAt(row) as ViewGroup).getChildAt(col) as ViewGroup

private fun GameActivity.row(row: Int) = row(findViewById<ViewGroup>(R.id.answerView).getChildAt(row) as ViewGroup)

private val GameActivity.pop get() = findViewById<TextView>(R.id.popTV)

/** A row as the player sees it: the letters, then each cell's colour once it is turned. */
private fun row(row: ViewGroup): String = (0 until 5).joinToString(" ") {
    val cell = row.getChildAt(it) as ViewGroup
    val back = cell.findViewById<TextView>(R.id.backTv)
    if (cell.findViewById<View>(R.id.backView).visibility != View.VISIBLE) {
        cell.findViewById<TextView>(R.id.frontTv).text.toString()
    } else back.text.toString() + ":" + when (back.currentTextColor) {
        // A right cell's back text is white; the present colour is matched exactly, and any other
        // colour counts as absent.
        Color.WHITE -> RIGHT
        Color.parseColor("#76520A") -> PRESENT
        else -> ABSENT
    }
}

/** A key's colour, by the background it shows. */
private fun GameActivity.keyColour(letter: Char): String = when (shadowOf(key(letter).background).createdFromResId) {
    // The key's background resource gives its state; a key never coloured is "plain".
    R.drawable.bg_key_right -> RIGHT
    R.drawable.bg_key_exist -> PRESENT
    R.drawable.bg_key_not_exist -> ABSENT
    else -> "plain"
}

/** Keeps the sounds played: each sound's id is the length of its asset. */
@Implements(SoundPool::class)
class SoundLogShadow : ShadowSoundPool() {
    /**
     * The sound id is the asset's byte length, so a played id can be mapped back to its file.
     */
    @Implementation
    fun load(afd: AssetFileDescriptor, priority: Int): Int = afd.length.toInt()

    @Implementation
    fun play(soundID: Int, leftVolume: Float, rightVolume: Float, priority: Int, loop: Int, rate: Float): Int {
        // Each play is logged, and the count so far is returned as the stream id.
        played.add(soundID)
        return played.size
    }

    companion object {
        /**
         * A single companion list, shared by every SoundPool in the test JVM.
         */
        val played = ArrayList<Int>()
    }
}

/** The sounds played since the last call. */
private fun sounds(): List<String> {
    val assets = RuntimeEnvironment.getApplication().assets
    // Maps byte length to name for every asset named sound_; an id with no match reads as "?".
    val names = assets.list("")!!.filter { it.startsWith("sound_") }.associateBy { assets.openFd(it).length.toInt() }
    // The log is cleared, so each call returns only the sounds played since the last one.
    return SoundLogShadow.played.map { names[it] ?: "?" }.also { SoundLogShadow.played.clear() }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SoundLogShadow::class])
class ClassicRowTest {
    @Test
    fun playARow() {
        val game = openClassic(openMain())
        // GRAEX then delete leaves G R A E and an empty fifth cell.
        game.type("GRAEX")
        game.del()
        pass(200)
        assertEquals("G R A E ", game.row(0))
        // GRAET fills the row, so submit is enabled, but it is not a word.
        game.type("T")
        assertEquals(SubmitButton.STATE_ENABLE, game.submitState)
        sounds()
        game.submit()
        // An unknown word plays the error sound and turns the button to its error state.
        assertEquals(listOf("sound_word_error.wav"), sounds())
        assertEquals(SubmitButton.STATE_ERROR, game.submitState)
        // Submitting in the error state clears the typed letters and disables the button.
        game.submit()
        assertEquals("    ", game.row(0))
        assertEquals(SubmitButton.STATE_DISABLE, game.submitState)

        game.type("SMART")
        sounds()
        game.submit()
        // The first level's answer is great: T is placed, A and R are in it elsewhere, S and M are
        // not.
        assertEquals("S:absent M:absent A:present R:present T:right", game.row(0))
        // Keys take their row's colours. G was never typed, so its key stays plain.
        assertEquals(listOf(ABSENT, PRESENT, PRESENT, RIGHT, "plain"), "SART".map { game.keyColour(it) } + game.keyColour('G'))
        assertEquals(listOf("sound_check_hit.wav"), sounds())
        // A row with a right letter plays the tip_great praise.
        assertEquals(listOf(R.raw.tip_great), praises())
        game.type("POUND")
        game.submit()
        assertEquals("P:absent O:absent U:absent N:absent D:absent", game.row(1))
        // A row with no letter in the word plays the not-exist sound and no praise.
        assertEquals(listOf("sound_press.mp3", "sound_check_not_exist.wav"), sounds().distinct())
        assertEquals(listOf<Int>(), praises())
        assertEquals(ABSENT, game.keyColour('P'))
        // Row 2 stays empty after the second row is submitted.
        assertEquals("    ", game.row(2))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SoundLogShadow::class])
class ClassicWinTest {
    @Test
    fun winShowsTheResultAndMovesOn() {
        val main = openMain()
        val game = openClassic(main)
        game.type("SMART")
        game.submit()
        sounds()
        praises()
        game.type("GREAT")
        game.submit()
        // The second row solves the level.
        assertEquals("G:right R:right E:right A:right T:right", game.row(1))
        pass(1000)
        assertTrue(sounds().contains("sound_fireworks.mp3"))
        assertEquals(listOf(R.raw.tip_perfect), praises())
        assertTrue(UserProxy.score > 0)
        // Winning gives the player a score and a rank under 35000.
        assertTrue(UserProxy.rank < 35000)
        // The game screen and the main screen both move on to level 2.
        assertEquals("Level 2", game.findViewById<TextView>(R.id.levelInfoTv).text.toString())
        assertEquals("2", main.findViewById<TextView>(R.id.levelInfoTv).text.toString())
        // The new level starts with an empty first row.
        assertEquals("    ", game.row(0))

        val result = Robolectric.buildActivity(ResultActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        pass(3000)
        val list = result.findViewById<RecyclerView>(R.id.recyclerView)
        val me = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.nicknameTV).text.toString() == "Me" }
        assertEquals(UserProxy.rank.toString(), me.findViewById<TextView>(R.id.rankTV).text.toString())
        assertEquals(UserProxy.score.toString(), me.findViewById<TextView>(R.id.scoreTV).text.toString())
        // The player's own row sits third in the ranking list and shows the same rank and score.
        assertEquals(2, list.getChildAdapterPosition(me))

        tap(result.findViewById(R.id.shareBtn))
        // Sharing sends one line of squares per row played: SMART, then GREAT.
        assertEquals("My guesses today:\n\n⬜⬜\uD83D\uDFE8\uD83D\uDFE8\uD83D\uDFE9\n" + "\uD83D\uDFE9".repeat(5) + "\n",
            shadowOf(result).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))
        tap(result.findViewById(R.id.scoreBtn))
        assertTrue(ShadowDialog.getLatestDialog() is ScoreboardDialog)
        ShadowDialog.getLatestDialog().dismiss()
        // the first play shows no interstitial; a shown one is used up (and loads again later)
        press(result.findViewById(R.id.continueTv))
        assertTrue(result.isFinishing)
        // After the first level the interstitial is still loaded.
        assertTrue(DramenixAdSDK.getInstance().isLoaded("inter"))
        idle()

        game.type(answerNow().uppercase())
        game.submit()
        pass(1000)
        assertEquals("Level 3", game.findViewById<TextView>(R.id.levelInfoTv).text.toString())
        val second = Robolectric.buildActivity(ResultActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        pass(1000)
        press(second.findViewById(R.id.continueTv))
        assertTrue(second.isFinishing)
        // After the second level the interstitial is no longer loaded.
        assertFalse(DramenixAdSDK.getInstance().isLoaded("inter"))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SoundLogShadow::class])
class ClassicLoseTest {
    @Test
    fun loseOffersTheAnswerAndTheNextLevel() {
        val game = openClassic(openMain())
        // Extra time before typing, so the game screen has settled.
        pass(600)
        // Six wrong rows use up the board.
        for (word in listOf("SMART", "GEESE", "EERIE", "POUND", "LEMON", "CHILD")) {
            sounds()
            game.type(word)
            game.submit()
        }
        pass(500)
        // The loss sound plays and a bottom sheet offers the answer.
        assertTrue(sounds().contains("sound_game_loss.wav"))
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)

        // Watching the video reveals the answer tiles, with a real height, and hides the video
        // button.
        tap(sheet.findViewById(R.id.watchVideoBtn)!!)
        val tiles = sheet.findViewById<ViewGroup>(R.id.answerLL)!!
        assertEquals("GREAT", (0 until tiles.childCount).joinToString("") {
            (tiles.getChildAt(it) as ViewGroup).findViewById<TextView>(R.id.backTv).text })
        assertTrue(tiles.getChildAt(0).layoutParams.height > 0)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.watchVideoBtn)!!.visibility)

        // Sharing from the sheet sends the invitation text.
        tap(sheet.findViewById(R.id.shareBtn)!!)
        assertEquals("Play this word game with me!\nhttps://share.example/app",
            shadowOf(game).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))

        // Next level closes the sheet and starts level 2 with an empty board.
        tap(sheet.findViewById(R.id.nextLevelBtn)!!)
        pass(500)
        assertFalse(sheet.isShowing)
        assertEquals("Level 2", game.findViewById<TextView>(R.id.levelInfoTv).text.toString())
        assertEquals("    ", game.row(0))
    }
}

@RunWith(RobolectricTestRunner::class)
class ClassicHintTest {
    @Test
    fun hintsCostGoldLetterFirstThenPlace() {
        val game = openClassic(openMain())
        // Each of great's five letters is hinted in turn, costing 150 each: 850, 700, 550, 400,
        // 250.
        for ((n, letter) in "GREAT".withIndex()) {
            game.hint()
            assertEquals(1000 - 150 * (n + 1), UserProxy.getGold())
            assertEquals(PRESENT, game.keyColour(letter))
            assertEquals("The letter $letter is in the word.",
                ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tipTV).text.toString())
            // Three seconds let the tip dialog go before the next hint.
            pass(3000)
        }
        assertEquals("    ", game.row(0))
        // With every letter known, the next hint places G in row 0 at half alpha and turns its key
        // right, costing 150 more: 250 - 150 = 100.
        game.hint()
        assertEquals(100, UserProxy.getGold())
        assertEquals("G    ", game.row(0))
        assertEquals(0.5f, game.cell(0, 0).alpha)
        assertEquals(RIGHT, game.keyColour('G'))
        pass(3000)

        // Drains any intent already started, so the next read sees only the store.
        shadowOf(game).nextStartedActivity
        // With 100 gold, less than a hint's 150, the hint opens the store and charges nothing.
        game.hint()
        assertEquals(StoreActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
        assertEquals(100, UserProxy.getGold())
    }
}

@RunWith(RobolectricTestRunner::class)
class ClassicHintRulesTest {
    @Test
    fun hintSkipsWhatTheRowsShowAndChargesOnlyAGivenHint() {
        val game = openClassic(openMain())
        // GREEN places G, R and E, so only A and T are left to hint.
        game.type("GREEN")
        game.submit()
        val tip = { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tipTV).text.toString() }
        game.hint()
        assertEquals("The letter A is in the word.", tip())
        game.hint()
        assertEquals("The letter T is in the word.", tip())
        // Two letter hints: 1000 - 300 = 700.
        assertEquals(700, UserProxy.getGold())
        // letters typed and deleted first: the hinted place shows its letter in full
        game.type("SMAR")
        // The typed SMAR is deleted, so row 1 is empty again before the place hints.
        repeat(4) { game.del() }
        pass(500)
        game.hint()
        // Positions count from 1; A is placed in the fourth cell of the row being typed.
        assertEquals("The letter A is at position 4.", tip())
        assertEquals(1f, game.cell(1, 3).findViewById<View>(R.id.frontTv).alpha)
        game.hint()
        assertEquals("The letter T is at position 5.", tip())
        assertEquals("   A T", game.row(1))
        assertEquals(listOf(RIGHT, RIGHT), "AT".map { game.keyColour(it) })
        // Two place hints: 700 - 300 = 400.
        assertEquals(400, UserProxy.getGold())
        // Every letter is both known and placed, so the hint finds nothing to give and charges
        // nothing.
        game.hint()
        assertEquals(400, UserProxy.getGold())
    }
}

@RunWith(RobolectricTestRunner::class)
class ClassicDifficultyTest {
    /**
     * Reads the difficulty the word library saved with the progress, as a number.
     */
    private fun savedDifficulty() = GameViewModel.createWordLibrary(false).initProgressInfo().difficulty

    @Test
    fun firstLevelsPlaySuperEasyThenEasy() {
        val game = openClassic(openMain())
        // TREAT is accepted for great on the first level.
        game.type("TREAT")
        game.submit()
        assertEquals("T:right R:right E:right A:right T:right", game.row(0))
        pass(1000)
        assertEquals("Level 2", game.findViewById<TextView>(R.id.levelInfoTv).text.toString())
        // Level 2 is saved at 3, which the later test calls super easy.
        assertEquals(3, savedDifficulty())
        game.type(answerNow().uppercase())
        game.submit()
        pass(1000)
        // After level 2 the difficulty is 2, easy.
        assertEquals(2, savedDifficulty())
    }

    @Test
    fun nextDifficultyFollowsTheLastLevel() {
        val library = EnNormalWordLibrary().apply { init() }
        // Each call moves the library on, with right telling whether the level was answered, and
        // returns the difficulty saved for the next level.
        val next = { right: Boolean -> library.moveToNextLevel(right); savedDifficulty() }
        assertEquals(3, next(false))
        assertEquals(2, next(true))
        // easy (and super easy): right gives normal, wrong gives super easy
        assertEquals(1, next(true))
        // normal: right in five rows or with three hints drops to easy, else stays; wrong gives easy
        repeat(5) { library.appendNewAnswer("smart") }
        assertEquals(2, next(true))
        assertEquals(3, next(false))
        assertEquals(1, next(true))
        // Three letter hints on a normal level.
        repeat(3) { library.currentLevel.appendHintChar("a") }
        assertEquals(2, next(true))
        assertEquals(1, next(true))
        // A normal level answered without hints or extra rows stays normal; a wrong one drops to
        // easy.
        assertEquals(1, next(true))
        assertEquals(2, next(false))
    }

    @Test
    fun threeRulesDecideARightAnswer() {
        // Copies the word database to local storage first, because the easy rule looks guesses up
        // in it.
        WordDatabase.copyDatabaseToLocal(RuntimeEnvironment.getApplication())
        // The guess is passed both as the word and as the only row, against the answer great in
        // English.
        val right = { difficulty: IDifficulty, guess: String -> difficulty.isAnswerRight(guess, listOf(guess), "great", "en") }
        // Normal accepts only the answer itself, in any case.
        assertEquals(listOf(true, false, false), listOf("GREAT", "grate", "treat").map { right(NormalDifficulty(), it) })
        // easy: a word of the database holding every letter of the answer
        assertEquals(listOf(true, true, false), listOf("GREAT", "grate", "treat").map { right(EasyDifficulty(), it) })
        // super easy: all of the answer's letters but one
        assertEquals(listOf(true, true, true, false), listOf("great", "grate", "treat", "trend").map { right(SuperEasyDifficulty(), it) })
    }
}

@RunWith(RobolectricTestRunner::class)
class ClassicProgressTest {
    @Test
    fun rowsHintsAndLevelAreKept() {
        val main = openMain()
        var game = openClassic(main)
        game.type("SMART")
        game.submit()
        game.type("GEESE")
        game.submit()
        // After SMART and GEESE all five letters are known, so the hint places R in row 2.
        game.hint()
        val seen = (0..2).map { game.row(it) } + "GRSM".map { game.keyColour(it) }
        // seen holds rows 0 to 2, then the colours of G, R, S and M; R's key is right.
        assertEquals(listOf(" R   ", RIGHT), listOf(seen[2], seen[4]))
        game.leave()

        game = openClassic(main)
        // The reopened game shows the same three rows and key colours.
        assertEquals(seen, (0..2).map { game.row(it) } + "GRSM".map { game.keyColour(it) })
        game.type("GREAT")
        game.submit()
        pass(1000)
        game.leave()

        // A new main screen reads the saved level, 2, and its game starts on an empty board.
        val again = openMain()
        assertEquals("2", again.findViewById<TextView>(R.id.levelInfoTv).text.toString())
        game = openClassic(again)
        assertEquals("Level 2", game.findViewById<TextView>(R.id.levelInfoTv).text.toString())
        assertEquals("    ", game.row(0))
    }
}

@RunWith(RobolectricTestRunner::class)
class ClassicTutorialTest {
    @Test
    fun tutorialTeachesARow() {
        // The tutorial flag is left unset and the game is not tapped open; the first run opens it
        // by itself.
        val game = openClassic(openMain(tutorial = true), tapClassic = false)
        pass(500)
        val guide = game.findViewById<ViewGroup>(R.id.guideRL)
        val overlayRow = (guide.findViewById<ViewGroup>(R.id.answerLL)).getChildAt(0) as ViewGroup
        val overlayButton = guide.findViewById<SubmitButton>(R.id.submitBtn)
        // While the guide runs, the real submit button is hidden and typing goes into the
        // overlay's row.
        assertEquals(View.INVISIBLE, game.findViewById<View>(R.id.submitBtn).visibility)
        game.type("SMART")
        pass(2000)
        assertEquals("S M A R T", row(overlayRow))
        assertEquals(View.VISIBLE, overlayButton.visibility)
        // The overlay's button first turns the row, then reads Continue.
        overlayButton.performClick()
        pass(2000)
        assertEquals("S:absent M:absent A:present R:present T:right", row(overlayRow))
        assertEquals("Continue", overlayButton.text.toString())
        overlayButton.performClick()
        pass(500)
        // After Continue the guide is emptied and the real board shows the turned row.
        assertEquals(0, guide.childCount)
        assertEquals("S:absent M:absent A:present R:present T:right", game.row(0))
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.submitBtn).visibility)
        assertEquals("Green letters are in the right spot, yellow ones are in the word.\nNow try GREAT!", game.pop.text.toString())
        assertEquals(View.VISIBLE, game.pop.visibility)
        game.leave()
    }

    @Test
    fun skipEndsTheTutorial() {
        val main = openMain(tutorial = true)
        var game = openClassic(main)
        pass(500)
        val guide = game.findViewById<ViewGroup>(R.id.guideRL)
        // Skip empties the guide, and it stays empty when the game is opened again.
        guide.findViewById<View>(R.id.skipTv).performClick()
        idle()
        assertEquals(0, guide.childCount)
        assertFalse(GuideHelper.isShowing)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.submitBtn).visibility)
        game.leave()
        game = openClassic(main)
        pass(500)
        assertEquals(0, game.findViewById<ViewGroup>(R.id.guideRL).childCount)
        game.leave()
    }
}

@RunWith(RobolectricTestRunner::class)
class ClassicTipsTest {
    @Test
    fun laterTipsShowOnceEach() {
        val main = openMain()
        var game = openClassic(main)
        game.type("GREAT")
        game.submit()
        pass(1000)
        // Each tip shows after its own delay on the first open of a level, and not on the next
        // open. Solving the level then leads on to the next tip.
        for ((wait, text) in listOf(10500L to "Stuck? Try the word SHINE\nto find more letters.", 5500L to "Tap hint to reveal a letter.")) {
            game.leave()
            game = openClassic(main)
            pass(wait)
            assertEquals(View.VISIBLE, game.pop.visibility)
            assertEquals(text, game.pop.text.toString())
            game.leave()
            game = openClassic(main)
            pass(wait)
            assertEquals(View.GONE, game.pop.visibility)
            game.type(answerNow().uppercase())
            game.submit()
            pass(1000)
        }
    }

    @Test
    fun darkModeButtonSwitchesAndKeepsNightMode() {
        val main = openMain()
        var game = openClassic(main)
        // The button turns night mode on and sets AppCompat's default night mode to match.
        game.findViewById<View>(R.id.darkModeBtn).performClick()
        idle()
        assertTrue(AppSetting.isNight())
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        game = openClassic(main)
        // A game opened after the switch runs with the night UI mode.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, game.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        // A second press turns night mode off again.
        game.findViewById<View>(R.id.darkModeBtn).performClick()
        idle()
        assertFalse(AppSetting.isNight())
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SoundLogShadow::class])
class ClassicRulesTest {
    @Test
    fun repeatedLettersCountAsOftenAsTheAnswerHoldsThem() {
        val game = openClassic(openMain())
        game.type("GEESE")
        game.submit()
        // Great holds one E, so only the placed E is coloured; the other two are absent.
        assertEquals("G:right E:absent E:right S:absent E:absent", game.row(0))
        sounds()
        praises()
        game.type("EERIE")
        game.submit()
        // Great's single E is not yet placed in EERIE, so only the first E is present.
        assertEquals("E:present E:absent R:present I:absent E:absent", game.row(1))
        // A key keeps its best colour: E stays right from the row before.
        assertEquals(listOf(RIGHT, RIGHT, PRESENT, ABSENT), "GERI".map { game.keyColour(it) })
        // A row with a present letter but no new right letter plays the exist sound and the
        // tip_good praise.
        assertEquals(listOf("sound_press.mp3", "sound_check_exist.mp3"), sounds().distinct())
        assertEquals(listOf(R.raw.tip_good), praises())
    }

    @Test
    fun levelsGoOnPastTheLastWord() {
        // Level 400 is saved to the normal progress file before anything reads it.
        val progress = GameViewModel.createWordLibrary(false).initProgressInfo().also { it.currentLevel = 400 }
        FileUtil.saveToLocalFile(RuntimeEnvironment.getApplication(), "en_progress_normal", GsonUtil.toJson(progress))
        // The level reads as great again.
        assertEquals("great", answerNow())
    }

    @Test
    fun rankWithNoLevelPassedTodayIsANumber() {
        assertEquals(0, AppSetting.getTodayPassLevelCount())
        // With no level passed today, the rank drawn for today is a number from 30 to 35.
        assertTrue(AppSetting.getTodayDrawPicRank().toDouble() in 30.0..35.0)
    }

    @Test
    fun aTurnedCellShowsItsFrontAgainWhenSetBack() {
        val cell = AnswerTextView(RuntimeEnvironment.getApplication())
        // A lone cell is set to A, then turned right with its animation.
        cell.setText("A", false)
        cell.setState(AnswerTextView.STATE_RIGHT)
        pass(1000)
        // Setting it back without animation leaves the front face unrotated.
        cell.setState(AnswerTextView.STATE_NORMAL, false)
        assertEquals(0f, cell.findViewById<View>(R.id.frontView).rotationY)
    }

    @Test
    fun levelWithoutAWordIsRefused() {
        val game = openClassic(openMain())
        // The view model is read from the activity's mViewModel field, and its current level's
        // answer is replaced by five #.
        val level = (GameActivity::class.java.getDeclaredField("mViewModel").apply { isAccessible = true }.get(game) as GameViewModel).currentLevel
        val rows = level.userAnswer.size
        level.answer = "#####"
        game.type("SMART")
        game.submit()
        // Submitting against a level without a word shows the no-more-levels tip.
        assertEquals("No more levels for now. Come back later!",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tipTV).text.toString())
        // The number of rows stays the same, so the guess is not recorded.
        assertEquals(rows, level.userAnswer.size)
    }
}

/*
 * Follows the launch path from the launcher to a loaded main screen, checks what a fresh player
 * sees there, and saves the drawn screen as a PNG. It builds the splash from a launcher intent,
 * then builds MainActivity from the very intent the splash started. The main screen fills in after
 * startup, so the test runs the main looper until the level text appears before it asserts. Native
 * graphics mode makes drawing the decor view into a bitmap produce real pixels.
 */
package com.ts.wordly

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import com.ixretra.wordaily.word.chanllenge.R
import com.ts.wordly.business.main.MainActivity
import com.ts.wordly.business.splash.SplashActivity
import com.ts.wordly.common.widget.UserMoneyView
import com.ts.wordly.util.DateUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start, as the launcher starts it. Run alone it is the start command: it saves a
 * picture of the main screen as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun launcherOpensTheMainScreen() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // nextStartedActivity gives the intent the splash passed to startActivity, so the main
        // screen below is built exactly as the splash asked for it.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val level = main.findViewById<TextView>(R.id.levelInfoTv)
        // The loop runs queued main-looper work and sleeps 20 ms until the level text appears,
        // giving up after ten seconds so that a slow load fails the asserts below instead of
        // hanging the test.
        val deadline = System.currentTimeMillis() + 10000
        while (level.text.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // A non-empty file at this database path shows that the app's database was written on
        // first launch.
        assertTrue(main.getDatabasePath("sdlkfj").length() > 0)
        assertEquals("Player", main.findViewById<TextView>(R.id.nicknameTV).text.toString())
        assertEquals(1000, main.findViewById<UserMoneyView>(R.id.goldView).coinCount)
        // The daily date is trimmed and split on single spaces; destructuring takes the first two
        // parts as month and day, so fewer than two parts throws and any extra parts are ignored.
        val (month, day) = DateUtil.getFormattedDateForDaily().trim().split(" ")
        assertEquals(month, main.findViewById<TextView>(R.id.monthTv).text.toString())
        assertEquals(day, main.findViewById<TextView>(R.id.dateTv).text.toString())
        assertEquals("1", level.text.toString())
        assertEquals("0", main.findViewById<TextView>(R.id.feverLevelInfoTv).text.toString())
        for (id in intArrayOf(R.id.classicView, R.id.dailyView, R.id.feverView, R.id.scoreView,
                R.id.storeView, R.id.rankView, R.id.settingView, R.id.editProfileLL)) {
            assertNotNull(main.findViewById(id))
        }

        val root = main.window.decorView
        // The bitmap takes the decor view's laid-out size, which setup() produced; a zero width or
        // height would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, so the target folder must already exist;
        // use closes the stream after the write, and PNG ignores the quality value of 100.
        FileOutputStream(File("target/main-screen.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

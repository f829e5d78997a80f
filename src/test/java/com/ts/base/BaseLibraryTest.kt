/*
 * Robolectric tests for the base library: the loading and base dialogs, zipping, background and
 * main-thread work, text formats, bitmap scaling, resource lookup by name and fragment visibility
 * callbacks. Tests that need a context build a fresh BaseActivity through activity(). Work posted
 * to the main looper runs only when a test idles it through shadowOf, so the order of idle calls
 * is part of what each test checks.
 */
package com.ts.base

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import com.ixretra.wordaily.word.chanllenge.R
import com.ts.base.dialog.BaseDialog
import com.ts.base.dialog.LoadingDialog
import com.ts.base.ui.BaseActivity
import com.ts.base.ui.BaseFragment
import com.ts.base.util.BitmapUtil
import com.ts.base.util.DialogUtil
import com.ts.base.util.MainHandlerUtil
import com.ts.base.util.ResourceLoadUtil
import com.ts.base.util.TextUtil
import com.ts.base.util.ThreadUtil
import com.ts.base.util.ZipUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class BaseLibraryTest {
    /**
     * The annotation targets the getter so JUnit sees the Kotlin property as a rule. The folder
     * and its files are deleted after each test.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * setup() takes the activity through create, start and resume; each call gives a new instance.
     */
    private fun activity() = Robolectric.buildActivity(BaseActivity::class.java).setup().get()

    @Test
    fun progressDialogShowsOnceAndCloses() {
        val activity = activity()
        DialogUtil.showProgressDialog(activity, false)
        DialogUtil.showProgressDialog(activity, false)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is LoadingDialog && dialog.isShowing)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.loadingRL).visibility)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        DialogUtil.closeProgressDialog()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun baseDialogDismissesAfterItsHideAnimation() {
        val dialog = BaseDialog(activity())
        dialog.show()
        assertTrue(dialog.isShowing)
        dialog.dismiss()
        // Dismissal waits for the hide animation, so the dialog still shows until the looper runs
        // for a second.
        assertTrue(dialog.isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertFalse(dialog.isShowing)
        // shown again, it is seen and closes again
        dialog.show()
        // A dialog shown again must not keep the alpha left over from its earlier hide.
        assertEquals(1f, dialog.window!!.decorView.alpha)
        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun zipThenUnzipSkipsEntriesOutsideTheFolder() {
        val folder = tmp.newFolder("words")
        File(folder, "a.txt").writeText("alpha")
        File(folder, "b.txt").writeText("beta")
        File(folder, "more").mkdir()
        File(folder, "more/c.txt").writeText("gamma")
        val zip = tmp.newFile("words.zip")
        ZipUtil.zip(folder, zip)
        val out = tmp.newFolder("out")
        ZipUtil.unzip(zip, out)
        // Entries are stored under the zipped folder's own name, so they unzip into out/words/.
        assertEquals("alpha", File(out, "words/a.txt").readText())
        assertEquals("beta", File(out, "words/b.txt").readText())
        assertEquals("gamma", File(out, "words/more/c.txt").readText())

        val evil = tmp.newFile("evil.zip")
        ZipOutputStream(FileOutputStream(evil)).use {
            it.putNextEntry(ZipEntry("../escaped.txt"))
            it.write("x".toByteArray())
            it.putNextEntry(ZipEntry("kept.txt"))
            it.write("y".toByteArray())
        }
        val out2 = tmp.newFolder("out2")
        ZipUtil.unzip(evil, out2)
        assertFalse(File(tmp.root, "escaped.txt").exists())
        assertEquals("y", File(out2, "kept.txt").readText())
    }

    @Test
    fun backgroundWorkRunsOffTheMainThreadThenFinishesOnIt() {
        var workThread: Thread? = null
        var finishThread: Thread? = null
        ThreadUtil.doBackgroundThread({ workThread = Thread.currentThread() }, { finishThread = Thread.currentThread() })
        val deadline = System.currentTimeMillis() + 5000
        // Idles the main looper, where the finish callback is posted, for up to 5 s. The sleep
        // gives the background thread time to run.
        while (finishThread == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertNotEquals(Looper.getMainLooper().thread, workThread)
        assertEquals(Looper.getMainLooper().thread, finishThread)
    }

    @Test
    fun mainHandlerRunsWorkWithoutDelayOnTheMainThread() {
        var ranOn: Thread? = null
        // join makes sure the post from the other thread is done before the looper is idled.
        Thread { MainHandlerUtil.postDelayed({ ranOn = Thread.currentThread() }, 0) }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Looper.getMainLooper().thread, ranOn)
    }

    @Test
    fun textFormats() {
        assertEquals("1,234,567", TextUtil.numberToString(1234567))
        // 90061000 ms is 1 day, 1 h, 1 min and 1 s. The expected text has three fields, each 01.
        assertEquals("01 : 01 : 01", TextUtil.formatDuring(90061000L))
    }

    @Test
    fun bitmapScalesByWidthAndBySize() {
        val src = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        // Height keeps the 4:3 ratio: 300 × 200 / 400 = 150.
        val byWidth = BitmapUtil.createScaledBitmap(src, 200)!!
        assertEquals(200, byWidth.width)
        assertEquals(150, byWidth.height)
        // With explicit sizes the ratio is not kept: 400×300 becomes 50×60.
        val bySize = BitmapUtil.createScaledBitmap(src, 50, 60, true)!!
        assertEquals(50, bySize.width)
        assertEquals(60, bySize.height)
        src.recycle()
        // Once the source is recycled, the result is null.
        assertNull(BitmapUtil.createScaledBitmap(src, 50, 60, true))
    }

    @Test
    fun viewNotLaidOutGivesNoPicture() {
        val view = View(activity())
        // A view never laid out gives null, and the drawing cache is left disabled afterwards.
        assertNull(BitmapUtil.getViewDrawingCache(view))
        assertFalse(view.isDrawingCacheEnabled)
    }

    @Test
    fun resourcesAreFoundByName() {
        val activity = activity()
        val pkg = activity.packageName
        assertEquals("Continue", ResourceLoadUtil.getString(activity.resources, pkg, "common_continue"))
        assertEquals(R.id.loadingRL, ResourceLoadUtil.getId(activity.resources, pkg, "loadingRL"))
        assertNull(ResourceLoadUtil.getString(activity.resources, pkg, "no_such_string"))
        // A missing string gives null and a missing id gives 0, the value getIdentifier returns
        // when nothing matches.
        assertEquals(0, ResourceLoadUtil.getId(activity.resources, pkg, "no_such_id"))
    }

    /**
     * Records the order of the visibility callbacks that BaseFragment calls.
     */
    class VisibilityFragment : BaseFragment() {
        val calls = ArrayList<String>()
        override fun onVisible() {
            calls.add("visible")
        }

        override fun onInvisible() {
            calls.add("invisible")
        }
    }

    @Test
    fun fragmentFollowsItsUserVisibleHint() {
        val fragment = VisibilityFragment()
        fragment.userVisibleHint = true
        fragment.userVisibleHint = false
        // Repeating false reports invisible again rather than being ignored.
        fragment.userVisibleHint = false
        assertEquals(listOf("visible", "invisible", "invisible"), fragment.calls)
    }
}

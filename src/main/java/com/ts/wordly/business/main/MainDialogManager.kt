/*
 * Queues dialogs for the main screen and shows them one at a time. popDialogIfCan posts the head
 * of the queue after a delay, and each dialog's dismissal calls it again with delay 0 to show the
 * next one. isPoping stays true from posting until the queue is found empty.
 */
package com.ts.wordly.business.main

import com.ts.base.dialog.BaseDialog
import com.ts.base.util.MainHandlerUtil
import java.lang.ref.SoftReference

object MainDialogManager {

    private var isPoping = false
    private var mainActivityRef: SoftReference<MainActivity>? = null
    var waitShowDialogList = ArrayList<BaseDialog>()
        private set

    fun getMainActivity(): MainActivity? {
        return mainActivityRef?.get()
    }

    fun setMainActivity(mainActivity: MainActivity) {
        mainActivityRef = SoftReference<MainActivity>(mainActivity)
    }

    fun appendDialog(dialog: BaseDialog?) {
        dialog?.let {
            waitShowDialogList.add(it)
        }
    }

    fun popDialogIfCan(delay: Long = 200) {
        if (waitShowDialogList.size <= 0) {
            isPoping = false
            return
        }
        // Delay 0 comes from a dismissal and bypasses the flag so the chain continues; delayed
        // calls return while one is pending or showing.
        if (delay != 0L && isPoping) {
            return
        }
        // Set before the delay, so a second call within it does not post a second dialog.
        isPoping = true
        MainHandlerUtil.postDelayed({
            if (waitShowDialogList.size <= 0) {
                isPoping = false
                return@postDelayed
            }
            val dialog = waitShowDialogList.removeAt(0)
            dialog.setOnDismissListener {
                popDialogIfCan(0)
            }
            dialog.show()
            isPoping = true
        }, delay)
    }
}

/*
 * Shows a tip in an undimmed dialog that fades in, stays, then fades out and closes itself. The
 * companion builds and shows it in one call, the constructor sets the content and text, and show()
 * runs the timing.
 */
package com.ts.wordly.common.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.ts.base.dialog.BaseDialog
import com.ixretra.wordaily.word.chanllenge.R

class AutoDismissDialog(var activity: Activity, var tip: CharSequence): BaseDialog(activity) {

    private val mRootView = LayoutInflater.from(activity).inflate(R.layout.dialog_auto_dismiss, null) as ViewGroup
    private val tipLL: ViewGroup = mRootView.findViewById(R.id.tipLL)
    private val tipTV: TextView = mRootView.findViewById(R.id.tipTV)

    companion object {
        fun createAndShow(activity: Activity, tip: CharSequence) {
            val dialog = AutoDismissDialog(activity, tip)
            dialog.show()
        }
    }

    init {
        needShowAnim = false
        setContentView(mRootView)

        window?.let {
            it.setDimAmount(0f)
        }

        tipTV.text = tip
    }

    override fun show() {
        super.show()
        tipLL.animate()
            .alpha(1f).setDuration(300)
            .withEndAction {
                // Nested in the fade-in's end action, so the fade-out starts only once the tip is
                // opaque: 300 ms in, a 2000 ms hold, 300 ms out, then dismiss, about 2.6 s in all.
                tipLL.animate()
                    .alpha(0f).setDuration(300).setStartDelay(2000)
                    .withEndAction { dismiss() }
                    .start()
            }
            .start()
    }

}

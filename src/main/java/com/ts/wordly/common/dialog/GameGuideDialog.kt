/*
 * Shows the guide image ic_guide in the shared dialog_guide card layout. The dialog closes from
 * its close button or a tap on its root view. The show animation is skipped on devices that
 * DevicesUtil reports as low-height. The companion builds and shows it in one call.
 */
package com.ts.wordly.common.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ts.base.dialog.BaseDialog
import com.ts.base.util.DevicesUtil
import com.ixretra.wordaily.word.chanllenge.R

class GameGuideDialog(context: Activity) : BaseDialog(context) {

    private val mRootView: ViewGroup

    companion object {
        fun show(activity: Activity) {
            val gameGuideDialog = GameGuideDialog(activity)
            gameGuideDialog.show()
        }
    }

    init {
        if (DevicesUtil.isLowHeightDevice(context)) {
            needShowAnim = false
        }
        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_guide, null) as ViewGroup
        mRootView.findViewById<ImageView>(R.id.imageIV).setImageResource(R.drawable.ic_guide)
        setContentView(mRootView)
        resetDialogWidth(20, mRootView.findViewById(R.id.cardView))
        mRootView.findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        mRootView.setOnClickListener { dismiss() }

    }

}

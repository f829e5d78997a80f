/*
 * Full-screen dialog base that refuses to show over a finishing or destroyed Activity and can play
 * enter and exit animations through DialogUtil. show() stretches the window to match its parent,
 * hides the navigation bar and, on Android P and later, lets the layout extend into display
 * cutouts, all before super.show(). The enter animation only starts after that call. dismiss()
 * either closes at once or starts the hide animation and closes in its callback, and isDismissing
 * keeps dismissals from overlapping.
 */
package com.ts.base.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.ts.base.R
import com.ts.base.util.DevicesUtil
import com.ts.base.util.DialogUtil
import com.ts.base.util.DpPxUtil

open class BaseDialog : Dialog {
    /** 标志是否正在dismissing */
    protected var isDismissing: Boolean = false
    /** 是显示/消失动画 */
    protected var needShowAnim: Boolean = true


    constructor(context: Context?) : super(context!!, R.style.FullDialog) {
        needShowAnim = true
    }

    constructor(context: Context?, playAnim: Boolean) : super(context!!, R.style.FullDialog) {
        needShowAnim = playAnim
    }

    override fun show() {
        // Unwraps one ContextThemeWrapper layer, so a themed wrapper around an Activity is still
        // checked as that Activity.
        val realContext = context.let { if (it is ContextThemeWrapper) it.baseContext else it }
        if (realContext is Activity) {
            // Showing on a dying Activity is skipped silently, and the method returns without
            // showing anything.
            if (realContext.isFinishing || realContext.isDestroyed) {
                return
            }
        }
        val window = window
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        DevicesUtil.hideNavigationBar(window)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
        super.show()
        if (this.needShowAnim) {
            DialogUtil.animationShow(window)
        }
    }

    override fun dismiss() {
        if (!this.needShowAnim) {
            super.dismiss()
        } else {
            // Repeated dismiss calls during the hide animation are ignored. The flag clears when
            // the animation ends, so a dialog shown again can be dismissed again.
            if (this.isDismissing) {
                return
            }

            this.isDismissing = true
            // The real dismiss runs only in the animation's completion callback, which also clears
            // the flag.
            DialogUtil.animationHide(window) {
                this.isDismissing = false
                super@BaseDialog.dismiss()
            }
        }
    }

    /**
     * @param lrPadding 左右边距 单位 DP
     * @param view 宽度变化的view
     * @return 改变宽度后的width
     */
    protected fun resetDialogWidth(lrPadding: Int, view: View): Int {
        // Width is the screen width minus the padding on both sides. For example, on a 1080px
        // screen with lrPadding 20, if dp2px(40) gives 120, the view becomes 960px wide.
        val width = DevicesUtil.getScreenWidth(context) - DpPxUtil.dp2px(context, 2 * lrPadding.toFloat())
        val layoutParams = view.layoutParams
        layoutParams.width = width
        view.layoutParams = layoutParams
        return layoutParams.width
    }
}

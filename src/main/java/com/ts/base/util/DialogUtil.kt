/*
 * Keeps at most one loading dialog in a process-wide field, and plays scale and fade animations on
 * a dialog window's decor view. showProgressDialog creates and shows a dialog only while the field
 * is empty. Both cancelling and closeProgressDialog clear the field, so the next call can show a
 * new dialog. animationShow and animationHide each build an AnimatorSet of two-step sequences that
 * run side by side; animationHide ends at zero alpha, which animationShow resets.
 */
package com.ts.base.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.DialogInterface
import android.view.Window
import com.bradalix.pixel.common.model.simple.SimpleAnimationListener
import com.ts.base.dialog.LoadingDialog

object DialogUtil {

    /**
     * Null means no dialog is tracked; while it is non-null, further show calls are blocked until
     * it is cleared.
     */
    private var mProDialog: LoadingDialog? = null

    fun showProgressDialog(context: Activity?, notShowProgress: Boolean, listener: DialogInterface.OnCancelListener? = null) {
        try {
            // While a dialog is tracked, a second call does nothing, and its notShowProgress and
            // listener are ignored.
            if (mProDialog == null && context != null && !context.isDestroyed) {
                mProDialog = LoadingDialog(context, notShowProgress)
                // Cancelling clears the field before the caller's listener runs, so that listener
                // can show a new dialog.
                mProDialog!!.setOnCancelListener { d ->
                    mProDialog = null
                    listener?.onCancel(d)
                }

                mProDialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    fun closeProgressDialog() {
        try {
            // With no tracked dialog, the !! throws, the catch prints the error, and the field is
            // still cleared below.
            mProDialog!!.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        mProDialog = null
    }

    fun animationShow(window: Window?) {
        if (window == null) {
            return
        }
        val dialogView = window.decorView
        // A dialog shown again keeps the decor view that the hide animation faded out.
        dialogView.alpha = 1f
        val decorViewAnim = AnimatorSet()
        // Each playSequentially call chains only its own pair, so the scaleX and scaleY pairs run
        // side by side; the set's 150 ms duration applies to every step, making the pop take 300
        // ms in total.
        decorViewAnim.playSequentially(ObjectAnimator.ofFloat(dialogView, "scaleX", 0.95f, 1.02f), ObjectAnimator.ofFloat(dialogView, "scaleX", 1.02f, 1.0f))
        decorViewAnim.playSequentially(ObjectAnimator.ofFloat(dialogView, "scaleY", 0.95f, 1.02f), ObjectAnimator.ofFloat(dialogView, "scaleY", 1.02f, 1.0f))
        decorViewAnim.duration = 150
        decorViewAnim.start()
    }

    fun animationHide(window: Window?, finishCallback: Runnable) {
        // A null window returns without running finishCallback.
        if (window == null) {
            return
        }
        val dialogView = window.decorView
        val decorViewAnim = AnimatorSet()
        decorViewAnim.playSequentially(ObjectAnimator.ofFloat(dialogView, "scaleX", 1.0f, 1.02f), ObjectAnimator.ofFloat(dialogView, "scaleX", 1.02f, 0.7f))
        decorViewAnim.playSequentially(ObjectAnimator.ofFloat(dialogView, "scaleY", 1.0f, 1.02f), ObjectAnimator.ofFloat(dialogView, "scaleY", 1.02f, 0.7f))
        // Alpha holds at 1 through the first 180 ms step and fades to 0 in the second, while both
        // scales shrink from 1.02 to 0.7; the whole hide takes 360 ms.
        decorViewAnim.playSequentially(ObjectAnimator.ofFloat(dialogView, "alpha", 1.0f, 1.0f), ObjectAnimator.ofFloat(dialogView, "alpha", 1.0f, 0.0f))
        decorViewAnim.duration = 180
        decorViewAnim.addListener(object : SimpleAnimationListener() {
            override fun onAnimationEnd(animation: Animator) {
                finishCallback.run()
            }
        })
        decorViewAnim.start()
    }

}

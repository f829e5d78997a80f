/*
 * Implements every Animator.AnimatorListener callback as an empty open method, so a subclass
 * overrides only the callbacks it needs.
 */
package com.bradalix.pixel.common.model.simple

import android.animation.Animator

open class SimpleAnimationListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {

    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }

}

/*
 * Plays one of three Lottie praise animations across a screen-wide strip, then hides the animation
 * again when playback ends. The layout is inflated and sized in onFinishInflate, so the view must
 * come from XML before showPraiseAnimation is called. Between plays the animation view stays
 * invisible.
 */
package com.ts.wordly.business.game.widget

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import com.bradalix.pixel.common.model.simple.SimpleAnimationListener
import com.ts.base.util.DevicesUtil
import com.ixretra.wordaily.word.chanllenge.R

class PraiseView(context: Context?, attrs: AttributeSet?): RelativeLayout(context, attrs) {
    companion object {
        const val ANIM_GOOD = 1001
        const val ANIM_GREAT = 1002
        const val ANIM_PERFECT = 1003
    }

    private lateinit var mRootView: ViewGroup
    private lateinit var mLottieView: LottieAnimationView

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout is inflated without a parent and added below with match-parent params; a 1080
        // px wide screen gives a 1080 x 540 animation area.
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_praise, null, false) as ViewGroup
        mLottieView = mRootView.findViewById(R.id.lav)

        val param = mLottieView.layoutParams
        param.width = DevicesUtil.getScreenWidth(context)
        param.height = param.width / 2
        mLottieView.layoutParams = param
        addView(mRootView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        mLottieView.visibility = View.INVISIBLE
    }

    fun showPraiseAnimation(anim: Int, callback: Runnable? = null) {
        // Any value other than ANIM_GOOD or ANIM_GREAT falls back to the perfect animation.
        when (anim) {
            ANIM_GOOD -> mLottieView.setAnimation(R.raw.tip_good)
            ANIM_GREAT -> mLottieView.setAnimation(R.raw.tip_great)
            else -> mLottieView.setAnimation(R.raw.tip_perfect)
        }
        mLottieView.visibility = View.VISIBLE
        // Clearing old listeners keeps the callback from an earlier call from running when this
        // playback ends.
        mLottieView.removeAllAnimatorListeners()
        mLottieView.addAnimatorListener(object : SimpleAnimationListener(){
            override fun onAnimationEnd(animation: Animator) {
                mLottieView.visibility = View.INVISIBLE
                callback?.run()
            }
        })
        mLottieView.playAnimation()
    }
}

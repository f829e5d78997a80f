/*
 * Fragment base that turns setUserVisibleHint calls into onVisible and onInvisible hooks. It lets
 * a host forward key events through onKeyDown, where false means unhandled, and sets the title
 * through a BaseActivity host.
 */
package com.ts.base.ui

import android.view.KeyEvent

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    /**
     * fragment是否可见
     */
    private var isCurrentVisible: Boolean = false


    protected open fun onVisible() {

    }

    protected open fun onInvisible() {

    }

    fun setTitle(titleId: Int) {
        val baseActivity = activity as BaseActivity?
        baseActivity?.setTitle(getString(titleId))
    }

    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint is read back after super stores it, so a hook fires on every call, even when
        // visibility did not change.
        isCurrentVisible = if (userVisibleHint) {
            onVisible()
            true
        } else {
            onInvisible()
            false
        }
    }
}

/*
 * Non-cancelable dialog in the ProgressDialog style that builds its content view once, at
 * construction.
 */
package com.ts.base.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.ts.base.R

class LoadingDialog(context: Context, notShowProgress: Boolean) : Dialog(context, R.style.ProgressDialog) {

    init {
        val rootView = LayoutInflater.from(this.context).inflate(R.layout.inflate_dialog_kos_progress, null, false)
        // When notShowProgress is true, loadingRL is removed from the layout while the dialog
        // still blocks input; setCancelable(false) means only code can dismiss it.
        rootView.findViewById<View>(R.id.loadingRL).visibility = if (notShowProgress) View.GONE else View.VISIBLE
        setContentView(rootView)
        setCancelable(false)
    }

}

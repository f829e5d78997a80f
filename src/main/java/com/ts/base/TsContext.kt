/*
 * Holds the process-wide Application, which is null until assigned; AppUtil dereferences it with
 * !!.
 */
package com.ts.base

import android.app.Application

object TsContext {
    var context: Application? = null
}

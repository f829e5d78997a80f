/*
 * Gives the base word library an English asset name and a progress file name derived from the
 * language code.
 */
package com.ts.wordly.business.fever.model.language

open class EnFeverWordLibrary : AbsFeverWordLibrary(AbsFeverWordLibrary.SUPPORT_LANGUAGE_EN) {

    override fun getProgressFileName(): String {
        return "${language}_progress_normal_f"
    }

    override fun getLevelListFileName(): String {
        return "dqwaf"
    }
}

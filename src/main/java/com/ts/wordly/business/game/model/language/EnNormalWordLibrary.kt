/*
 * English non-daily library that saves its progress through the base class to the file
 * "en_progress_normal".
 */
package com.ts.wordly.business.game.model.language

open class EnNormalWordLibrary : AbsWordLibrary(AbsWordLibrary.SUPPORT_LANGUAGE_EN, false) {
    override val progressFileName: String?
        get() = language + "_progress_normal"

    override val levelListFileName: String
        get() = "dqwa"
}

/*
 * English daily library whose progress comes from DailyViewModel over the already loaded levels;
 * with no progress file, saveProgressInfo writes nothing.
 */
package com.ts.wordly.business.game.model.language

import com.ts.wordly.business.game.model.DailyViewModel
import com.ts.wordly.common.model.game.LevelProgressInfo

class EnDailyWordLibrary : AbsWordLibrary(AbsWordLibrary.SUPPORT_LANGUAGE_EN, true) {
    override fun initProgressInfo(): LevelProgressInfo {
        return DailyViewModel.getProgressInfo(levelList)
    }

    override val levelListFileName: String
        get() = "defssaily"
    override val progressFileName: String?
        get() = null
}

package com.ts.wordly.common.model.fever

/**
 * Fever mode's saved progress (Gson, through FileUtil). A new instance starts at level 0 with no
 * score, streak or errors.
 */
class FeverProgressInfo {
    var currentLevel: Int = 0
    var score: Int = 0
    var bestStreak: Int = 0
    /**
     * Wrong guesses on the current run, 0 to 3.
     */
    var errorTimes: Int = 0
}

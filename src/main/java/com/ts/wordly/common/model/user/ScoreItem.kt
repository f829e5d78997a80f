/*
 * Tracks played and won counts, score, rank and win streaks, updated once per finished level.
 */
package com.ts.wordly.common.model.user

import com.ts.wordly.common.Constant

class ScoreItem {
    var played = 0
    var win = 0
    var score = 0
    var rank:Int = Constant.RANK_USER_COUNT
    var currentStreak = 0
    var bestStreak = 0

    /**
     * A loss zeroes currentStreak but leaves bestStreak untouched, so bestStreak never decreases.
     */
    fun onLevelComplete(isWin:Boolean) {
        played++
        if (isWin) {
            win++
            currentStreak++
            if (currentStreak > bestStreak) {
                bestStreak = currentStreak
            }
        } else {
            currentStreak = 0
        }
    }
}

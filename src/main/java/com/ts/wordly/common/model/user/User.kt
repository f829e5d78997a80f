/*
 * Persisted player profile whose score, rank and level results are forwarded to its single
 * ScoreItem.
 */
package com.ts.wordly.common.model.user

class User {
    var nickname = "Player"
    var avatarIndex = 0
    var english = ScoreItem()
    var gold = 1000
    var isVip = false

    /**
     * Gold is clamped at zero: with gold 50, incrementGold(-80) leaves 0.
     */
    fun incrementGold(value:Int):Int {
        gold += value

        if (gold < 0) {
            gold = 0
        }

        return gold
    }

    fun incrementScore(score: Int) {
        english.score += score
    }

    fun incrementRank(rank: Int) {
        english.rank -= rank
    }

    fun onLevelComplete(isWin:Boolean) {
        english.onLevelComplete(isWin)
    }
}

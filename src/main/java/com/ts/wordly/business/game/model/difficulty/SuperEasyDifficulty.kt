package com.ts.wordly.business.game.model.difficulty

import java.util.Locale

/**
 * What wins in easy mode wins here, and so does a guess that holds all of the answer's letters but
 * one. For example, with SMART the guess STARE wins (M is missing), and STORE does not.
 */
class SuperEasyDifficulty : EasyDifficulty() {
    override fun isAnswerRight(userAnswer: String, userAnswers: List<String>, answer: String, language: String): Boolean {
        if (super.isAnswerRight(userAnswer, userAnswers, answer, language)) {
            return true
        }
        // Each guess letter covers one answer letter, so a repeated answer letter needs repeating.
        val rest = userAnswer.lowercase(Locale.ROOT).toMutableList()
        var missing = 0
        for (ch in answer.lowercase(Locale.ROOT)) {
            if (!rest.remove(ch)) {
                missing++
            }
        }
        return missing <= 1
    }
}

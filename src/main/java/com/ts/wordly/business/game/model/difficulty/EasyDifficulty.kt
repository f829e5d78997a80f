package com.ts.wordly.business.game.model.difficulty

import com.ts.wordly.App
import com.ts.wordly.common.db.WordDatabase
import java.util.Locale

/**
 * The answer wins, and so does any word of its length that holds every letter of it. For example,
 * with SMART the guess TRAMS wins.
 */
open class EasyDifficulty : NormalDifficulty() {
    override fun isAnswerRight(userAnswer: String, userAnswers: List<String>, answer: String, language: String): Boolean {
        if (super.isAnswerRight(userAnswer, userAnswers, answer, language)) {
            return true
        }
        // The database holds lowercase words, one LIKE per distinct letter.
        val chars = answer.lowercase(Locale.ROOT).toList().distinct().map { it.toString() }
        val wordList = WordDatabase.findWordListByChar(App.getInstance(), language, chars, answer.length)
        return wordList.contains(userAnswer.lowercase(Locale.ROOT))
    }
}

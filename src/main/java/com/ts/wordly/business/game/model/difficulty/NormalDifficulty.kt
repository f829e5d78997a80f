package com.ts.wordly.business.game.model.difficulty

/**
 * Only the answer itself wins, in any case.
 */
open class NormalDifficulty : IDifficulty {
    override fun isAnswerRight(userAnswer: String, userAnswers: List<String>, answer: String, language: String): Boolean {
        return userAnswer.equals(answer, ignoreCase = true)
    }
}

package com.ts.wordly.business.game.model.difficulty

/**
 * Decides whether a guess wins the level. The library picks one of normal (1), easy (2) and
 * super easy (3).
 */
interface IDifficulty {
    /**
     * @param userAnswer the guess just submitted
     * @param userAnswers every guess of the level, this one included
     * @param answer the level's word
     * @param language the word database's table, e.g. "en"
     */
    fun isAnswerRight(userAnswer: String, userAnswers: List<String>, answer: String, language: String): Boolean
}

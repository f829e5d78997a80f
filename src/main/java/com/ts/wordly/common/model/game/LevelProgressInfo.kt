/*
 * Holds current level, row within it, and difficulty defaulting to 3.
 */
package com.ts.wordly.common.model.game

class LevelProgressInfo {
    var currentLevel: Int = 0
    var currentRowInLevel: Int = 0
    var difficulty: Int = 3
}

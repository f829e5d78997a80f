/*
 * Launches the app's screens from one place. Each start function builds an explicit Intent for one
 * activity, puts its arguments in as extras under the PARAM_ keys declared here, and starts the
 * activity from the given caller. It then replaces the default window animation with a fade. The
 * receiving activities read the same keys, so both the key string and the type of extra stored
 * under it must match on the reading side. Source and mode values are plain Int codes.
 */
package com.ts.wordly.common

import android.app.Activity
import android.content.Intent

import com.ts.base.util.GsonUtil
import com.ts.wordly.business.fever.FeverActivity
import com.ts.wordly.business.fever.FeverResultActivity
import com.ts.wordly.business.game.GameActivity
import com.ts.wordly.business.game.daily.DailyActivity
import com.ts.wordly.business.game.daily.TrophyActivity
import com.ts.wordly.business.game.result.ResultActivity
import com.ts.wordly.business.main.store.StoreActivity
import com.ts.wordly.business.setting.SettingActivity
import com.ts.wordly.common.model.game.LevelInfo

object ActivityNavigation {
    const val PARAM_GAME_MODE = "gameMode"
    /**
     * PARAM_FROM carries a String when opening the store but an Int from startGameActivity and
     * startResultActivity, so each receiver must read it with the getter for that type.
     */
    const val PARAM_FROM = "from"
    const val PARAM_CLEAR_PROGRESS = "clearProgress"
    const val PARAM_LEVEL_INFO = "levelInfo"
    const val PARAM_BEFORE_SCORE = "beforeScore"
    const val PARAM_BEFORE_RANK = "beforeRank"
    const val PARAM_SCORE = "score"
    /**
     * The key is used exactly as written, so the fever result screen must read the word with this
     * same string.
     */
    const val PARAM_WORD = "wrod"
    
    // 来源-主页
    const val PARAM_FROM_MAIN = 9001
    // 来源-每日一题
    const val PARAM_FROM_DAILY = 9002
    // 模式-每日一题
    const val PARAM_GAME_MODE_DAILY = 1002
    // 模式-关卡
    const val PARAM_GAME_MODE_LEVEL = 1001
    
    
    
    /**
     * Here from is free text, unlike the Int source codes passed to the game and result screens.
     */
    fun startStoreActivity(activity: Activity, from: String) {
        val intent = Intent(activity, StoreActivity::class.java)
        intent.putExtra(ActivityNavigation.PARAM_FROM, from)
        activity.startActivity(intent)
        // overridePendingTransition only affects the transition just started, so it has to follow
        // startActivity directly. Every function below repeats this step.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * gameMode is expected to be PARAM_GAME_MODE_LEVEL or PARAM_GAME_MODE_DAILY, and from to be
     * PARAM_FROM_MAIN or PARAM_FROM_DAILY, but nothing here checks either value. clearProgress
     * defaults to false, so callers must pass true to request it.
     */
    fun startGameActivity(activity: Activity, gameMode: Int, from: Int, clearProgress: Boolean = false) {
        val intent = Intent(activity, GameActivity::class.java)
        intent.putExtra(PARAM_GAME_MODE, gameMode)
        intent.putExtra(PARAM_CLEAR_PROGRESS, clearProgress)
        intent.putExtra(PARAM_FROM, from)
        activity.startActivity(intent)
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    fun startResultActivity(activity: Activity, beforeScore: Int, beforeRank: Int, level: LevelInfo, from: Int) {
        val intent = Intent(activity, ResultActivity::class.java)
        intent.putExtra(PARAM_BEFORE_SCORE, beforeScore)
        intent.putExtra(PARAM_BEFORE_RANK, beforeRank)
        // LevelInfo travels as a JSON string produced by GsonUtil, so ResultActivity has to parse
        // it back into LevelInfo. Its fields must therefore stay serialisable by Gson.
        intent.putExtra(PARAM_LEVEL_INFO, GsonUtil.toJson(level))
        intent.putExtra(PARAM_FROM, from)
        activity.startActivity(intent)
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * score and word go in as an Int and a String, so the fever result screen must read them with
     * the matching getters.
     */
    fun startFeverResultActivity(activity: Activity, score: Int, word: String) {
        val intent = Intent(activity, FeverResultActivity::class.java)
        intent.putExtra(PARAM_SCORE, score)
        intent.putExtra(PARAM_WORD, word)
        activity.startActivity(intent)
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Passes no extras: only the explicit intent, the start and the fade. The daily, trophy and
     * fever launchers below follow the same pattern.
     */
    fun startSettingActivity(activity: Activity) {
        val intent = Intent(activity, SettingActivity::class.java)
        activity.startActivity(intent)
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    fun startDailyActivity(activity: Activity) {
        val intent = Intent(activity, DailyActivity::class.java)
        activity.startActivity(intent)
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    fun startTrophyActivity(activity: Activity) {
        val intent = Intent(activity, TrophyActivity::class.java)
        activity.startActivity(intent)
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    fun startFeverActivity(activity: Activity) {
        val intent = Intent(activity, FeverActivity::class.java)
        activity.startActivity(intent)
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

}

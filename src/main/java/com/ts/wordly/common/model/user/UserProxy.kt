/*
 * Keeps a single in-memory User for the app, read once at init from user.txt in the app's files
 * directory and rewritten in full as JSON after each change. Mutating methods update the User,
 * post an EventBus event for VIP, profile or gold changes, then persist; score, rank and level
 * results persist without an event. Reads go straight to the in-memory User and never touch the
 * file again.
 */
package com.ts.wordly.common.model.user

import com.ts.base.util.GsonUtil
import com.ts.base.util.IOUtil
import com.ts.wordly.App
import com.ts.wordly.common.model.event.MoneyChangedEvent
import com.ts.wordly.common.model.event.UserProfileChangedEvent
import com.ts.wordly.common.model.event.VIPStateChangedEvent
import com.ts.wordly.common.model.game.LevelInfo
import com.ixretra.wordaily.word.chanllenge.R

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Random

import org.greenrobot.eventbus.EventBus

object UserProxy {
    private var real:User
    private val localCacheFile:File

    // Load the cached user, or create and persist a fresh one
    init {
        // App must already be initialised when UserProxy is first accessed; otherwise the !!
        // throws.
        val instance = App.getInstance()!!
        localCacheFile = File(instance.filesDir, "user.txt")
        if (localCacheFile.isFile) {
            try {
                val json = IOUtil.inputStream2String(FileInputStream(localCacheFile), "UTF-8")
                real = GsonUtil.fromJson(json, User::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                real = User()
                writeUserToLocalCache()
            }

        } else {
            real = User()
            writeUserToLocalCache()
        }
    }

    fun isVip(): Boolean {
        return real.isVip
    }

    fun markVip() {
        real.isVip = true
        EventBus.getDefault().post(VIPStateChangedEvent())
        writeUserToLocalCache()
    }

    val score: Int
        get() = getScoreItem().score

    val rank: Int
        get() = getScoreItem().rank

    fun getScoreItem(): ScoreItem {
        return real.english
    }

    fun getGold() : Int {
        return real.gold
    }

    val nickname: String
        get() = real.nickname

    fun getAvatar() : Int {
        return defaultAvatarArray[real.avatarIndex]
    }

    fun getAvatarPosition(): Int = real.avatarIndex

    fun setNicknameAndAvatarIndex(nickname:String, index:Int) {
        real.nickname = nickname
        real.avatarIndex = index

        EventBus.getDefault().post(UserProfileChangedEvent())
        writeUserToLocalCache()
    }

    fun incrementScoreAndRank(levelInfo: LevelInfo) {
        val random = Random()
        // Base score is 20..24, plus 2 per unused row: maxRow 6 with 4 answers leaves 2 empty
        // rows, giving 24..28.
        var score = random.nextInt(5) + 20
        val emptyRow = levelInfo.maxRow - levelInfo.userAnswer.size
        score += emptyRow * 2
        real.incrementScore(score)

        // Rank is reduced by 80..99 on each call, since User.incrementRank subtracts, moving the
        // player up from Constant.RANK_USER_COUNT.
        val rank = random.nextInt(20) + 80
        real.incrementRank(rank)
        writeUserToLocalCache()
    }

    fun incrementGold(value:Int) {
        real.incrementGold(value)

        // The event carries the requested delta, not the balance after clamping at zero.
        EventBus.getDefault().post(MoneyChangedEvent(value))

        writeUserToLocalCache()
    }

    fun onLevelComplete(isWin:Boolean) {
        real.onLevelComplete(isWin)
        writeUserToLocalCache()
    }

    /**
     * Overwrites the whole file with the current JSON; only FileNotFoundException is caught here.
     */
    private fun writeUserToLocalCache() {
        try {
            IOUtil.stringToOutputStream(GsonUtil.toJson(real), FileOutputStream(localCacheFile))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

    }

    /**
     * Twelve drawables indexed by avatarIndex from both User and RankUser, so valid indices are
     * 0..11.
     */
    val defaultAvatarArray = intArrayOf(R.drawable.def_avatar1, R.drawable.def_avatar2,
            R.drawable.def_avatar3, R.drawable.def_avatar4, R.drawable.def_avatar5,
            R.drawable.def_avatar6, R.drawable.def_avatar7, R.drawable.def_avatar8,
            R.drawable.def_avatar9, R.drawable.def_avatar10, R.drawable.def_avatar11,
            R.drawable.def_avatar12
    )
}

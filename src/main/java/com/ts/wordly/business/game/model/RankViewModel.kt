/*
 * Builds simulated leaderboards around the player for the result and main screens, naming the
 * other entries from an asset list that is read once and cycled by a shared index. Each builder
 * places the player, appends two entries with larger rank numbers and inserts smaller rank numbers
 * at the front. It then assigns scores that mostly fall from front to back, and gives every
 * non-player entry a shuffled avatar.
 */
package com.ts.wordly.business.game.model

import com.ts.base.util.AssetsUtil
import com.ts.wordly.App
import com.ts.wordly.common.model.rank.RankUser
import com.ts.wordly.common.model.user.UserProxy
import com.ixretra.wordaily.word.chanllenge.R
import java.util.Random
import kotlin.math.abs

object RankViewModel {

    /**
     * Both builders share this list, and nameIndex keeps advancing across calls and wraps by
     * modulo, so names repeat only after a full pass.
     */
    private var nameList = ArrayList<String>()
    private var nameIndex = 0

    init {
        var nameString = AssetsUtil.getContentByPath(App.Instance.getInstance()!!, "nk")!!
        var list = nameString.split("\n").shuffled()
        nameList.addAll(list)
    }

    /**
     * UserProxy already holds the new rank and score, and the list spans from beforeRank toward
     * them. With beforeRank 30 and currentRank 5 there are 29 iterations: ranks 31 and 32 go at
     * the end, and ranks 29 down to 23 are added until the list holds ten. Ranks 22 to 13 are
     * skipped, then 12 down to 3 are added, except 5.
     */
    fun createRankListForResult(beforeScore: Int, beforeRank: Int): ArrayList<RankUser> {

        var rankList = ArrayList<RankUser>()

        var currentRank = UserProxy.rank
        var currentScore = UserProxy.score

        var me = RankUser(
            beforeRank, App.Instance.getInstance()!!.getString(R.string.result_me),
            beforeScore, true, UserProxy.getAvatarPosition()
        )
        rankList.add(me)

        for (i in 1..abs(currentRank - beforeRank) + 4) {
            if (i <= 2) {
                var tempTop = RankUser(me.rank+1, nameList[nameIndex++ % nameList.size], 0)
                rankList.add(tempTop)
                me = tempTop
                if (i == 2) {
                    // Resetting to the player makes the entries inserted at the front count down
                    // from beforeRank - 1.
                    me = rankList[0]
                }
            }else {
                var tempBottom = RankUser(me.rank - 1, nameList[nameIndex++ % nameList.size], 0)
                // me advances even for skipped entries, so the ranks after the gap keep counting
                // down.
                me = tempBottom
                // keep at most the last ten users below, and never one with the current rank
                if (rankList.size >= 10 && i <= abs(currentRank - beforeRank) + 4 - 10 || tempBottom.rank ==  currentRank){

                }else {
                    rankList.add(0, tempBottom)
                }
            }
        }

        var random = Random()
        // Index 0 scores currentScore+5 to +7 and index 1 scores currentScore+3 to +4, while the
        // last two sit just under beforeScore. The rest fall by one per index, and the player's
        // entry keeps beforeScore only when it is ten or more ranks from currentRank.
        for (i in 0 until rankList.size) {

            if (i == 0){
                rankList[i].score = currentScore + 5 + random.nextInt(3)
            }else if ( i == 1 ){
                rankList[i].score = currentScore + 3 + random.nextInt(2)
            }else if ( i == rankList.size - 2 ){
                rankList[i].score = adjustScore(beforeScore - 1 + random.nextInt(2))
            }else if ( i == rankList.size - 1 ) {
                rankList[i].score = adjustScore(beforeScore - 3 + random.nextInt(2))
            }else {
                if (abs(rankList[i].rank - currentRank) < 10){
                    rankList[i].score = adjustScore(currentScore - i)
                }else if (! rankList[i].isMe() ){
                    rankList[i].score = adjustScore(currentScore - 10 - i)
                }
            }
        }

        setUserAvatar(rankList)
        return rankList
    }

    /**
     * Twelve iterations put ten entries in front of the player and two after, so the player sits
     * at index 10 of 13.
     */
    fun createRankListForMain(): ArrayList<RankUser> {

        var rankList = ArrayList<RankUser>()

        var currentRank = UserProxy.rank
        var currentScore = UserProxy.score

        var me = RankUser(
            currentRank, App.Instance.getInstance()!!.getString(R.string.result_me),
            currentScore, true, UserProxy.getAvatarPosition()
        )
        rankList.add(me)

        for (i in 1..12) {
            if (i <= 2) {
                var tempTop = RankUser(me.rank+1, nameList[nameIndex++ % nameList.size], 0)
                rankList.add(tempTop)
                me = tempTop
                if (i == 2) {
                    me = rankList[0]
                }
            }else {
                var tempBottom = RankUser(me.rank - 1, nameList[nameIndex++ % nameList.size], 0)
                me = tempBottom
                rankList.add(0, tempBottom)
            }
        }

        var random = Random()
        // With a score of 50 these entries get 49–50 and 47–48, and never less than zero.
        rankList[rankList.size - 2].score = adjustScore(currentScore - 1 + random.nextInt(2))
        rankList[rankList.size-1].score = adjustScore(currentScore - 3 + random.nextInt(2))

        // Adds 1 to 3 to a running total for each non-player entry toward the front, so scores
        // strictly rise; from 50, steps of 2, 1 and 3 give 52, 53 and 56.
        for (i in rankList.size - 3 downTo 0){
            if (rankList[i].isMe()){

            }else {
                currentScore += random.nextInt(3) + 1
                rankList[i].score = currentScore
            }
        }

        setUserAvatar(rankList)
        return rankList
    }

    /**
     * adjustScore(-2) gives 0, and adjustScore(7) gives 7.
     */
    private fun adjustScore(score: Int, minScore: Int = 0) = if (score < minScore) minScore else score

    /**
     * Avatar indices go out in list order, and with more entries than avatars the modulo wraps so
     * indices repeat.
     */
    private fun setUserAvatar(userList: ArrayList<RankUser>) {

        var needUses = ArrayList<Int>()
        var startCount = 0

        for (i in 0 until UserProxy.defaultAvatarArray.size){
            needUses.add(i)
        }
        needUses.shuffle()

        userList.forEach {
            if (! it.isMe()){
                it.avatarIndex = needUses[startCount % needUses.size]
                startCount++
            }
        }
    }

}

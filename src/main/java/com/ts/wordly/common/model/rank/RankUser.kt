/*
 * Holds one leaderboard entry's rank, nickname, score, current-user flag and avatar index, and
 * maps that index to a drawable from UserProxy's shared avatar table.
 */
package com.ts.wordly.common.model.rank

import com.ts.wordly.common.model.user.UserProxy

class RankUser(
    var rank: Int = 0,
    var nickname: String? = null,
    var score :Int = 0,
    var isCurrentUser:Boolean = false,
    var avatarIndex:Int = 0) {
    override fun toString(): String {
        return "RankUser(rank=$rank, nickname=$nickname, score=$score)"
    }

    fun copy(): RankUser {
        return RankUser().also {
            it.rank = this.rank
            it.nickname = this.nickname
            it.score = this.score
            it.avatarIndex = this.avatarIndex
        }
    }

    /**
     * avatarIndex must lie in 0..11, the range of UserProxy.defaultAvatarArray; any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    fun getAvatar(): Int {
        return UserProxy.defaultAvatarArray[avatarIndex]
    }

    fun isMe(): Boolean {
        return isCurrentUser
    }
}

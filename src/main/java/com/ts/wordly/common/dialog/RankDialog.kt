/*
 * Builds the main menu's leaderboard rows with RankViewModel.createRankListForMain and shows them
 * in a RecyclerView scrolled to the player's row. RankAdapter gives the player's row its own text
 * colour and background and loads each avatar through Glide with rounded corners. The close
 * button, or a tap on the root outside the card, dismisses the dialog. The companion's show builds
 * and shows a new dialog on each call.
 */
package com.ts.wordly.common.dialog

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.ts.base.dialog.BaseDialog
import com.ts.wordly.App
import com.ts.wordly.business.game.model.RankViewModel
import com.ts.wordly.common.model.rank.RankUser
import com.ixretra.wordaily.word.chanllenge.R

/**
 * The main menu's leaderboard: the player among the ten ranked just above and the two just below,
 * the player's row marked as on the result screen.
 */
class RankDialog(context: Activity) : BaseDialog(context) {

    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_rank, null) as ViewGroup
        val items = RankViewModel.createRankListForMain()
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = RankAdapter(items)
        // Scrolls to the first row whose isMe() is true. In the 13-row list MenuTest checks, that
        // is index 10.
        recyclerView.scrollToPosition(items.indexOfFirst { it.isMe() })

        setContentView(rootView)
        resetDialogWidth(20, rootView.findViewById(R.id.cardView))
        rootView.findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        // A tap outside the card closes the dialog as well.
        rootView.setOnClickListener { dismiss() }
    }

    /**
     * Binds item_rank rows the way ResultActivity's rank list does.
     */
    private inner class RankAdapter(val items: List<RankUser>) : RecyclerView.Adapter<RankHolder>() {
        /**
         * The player's colour, the value MenuTest checks as 0xFF76520A.
         */
        private val meUserColor = Color.parseColor("#76520A")
        private val rankNumColor = context.resources.getColor(R.color.rank_num_text_color)
        private val rankNickColor = context.resources.getColor(R.color.rank_nickname_text_color)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankHolder {
            return RankHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_rank, parent, false))
        }

        /**
         * Both branches set every colour and the background, because holders are recycled. A
         * holder last bound to the player's row would otherwise keep the player's look on another
         * user's row.
         */
        override fun onBindViewHolder(holder: RankHolder, position: Int) {
            val rankUser = items[position]
            holder.rankTV.text = rankUser.rank.toString()
            holder.nicknameTV.text = rankUser.nickname.toString()
            holder.scoreTV.text = rankUser.score.toString()
            // Rank and score share one colour, and nickname and point label share another. The
            // player's row uses meUserColor for all four.
            val textColor = if (rankUser.isMe()) meUserColor else rankNumColor
            val labelColor = if (rankUser.isMe()) meUserColor else rankNickColor
            holder.rankTV.setTextColor(textColor)
            holder.nicknameTV.setTextColor(labelColor)
            holder.scoreTV.setTextColor(textColor)
            holder.pointTV.setTextColor(labelColor)
            holder.itemView.setBackgroundResource(if (rankUser.isMe()) R.drawable.bg_result_rank_item_me else R.drawable.bg_result_rank_item)
            // The request is made with the application context, so it follows the application's
            // lifecycle rather than the dialog's activity.
            Glide.with(App.Instance.getInstance()!!)
                .load(rankUser.getAvatar())
                .apply(RequestOptions.bitmapTransform(RoundedCorners(10)))
                .into(holder.avatarIV)
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    /**
     * Looks up the five row views once per holder, so binding does no lookups.
     */
    private class RankHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rankTV: TextView = view.findViewById(R.id.rankTV)
        val avatarIV: ImageView = view.findViewById(R.id.avatarIV)
        val nicknameTV: TextView = view.findViewById(R.id.nicknameTV)
        val scoreTV: TextView = view.findViewById(R.id.scoreTV)
        val pointTV: TextView = view.findViewById(R.id.pointTV)
    }

    companion object {
        fun show(activity: Activity) {
            RankDialog(activity).show()
        }
    }
}

/*
 * Shows the player's game statistics as six cells in a three-column grid inside a card that can be
 * dismissed. Everything is built in the constructor: the layout is inflated, the adapter reads one
 * snapshot from UserProxy.getScoreItem(), and tapping either the close button or the root view
 * dismisses. The companion show stops new dialogs from being created too often.
 */
package com.ts.wordly.common.dialog

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ts.base.dialog.BaseDialog
import com.ts.wordly.common.model.user.UserProxy
import com.ixretra.wordaily.word.chanllenge.R
import java.util.ArrayList

class ScoreboardDialog(context: Activity) : BaseDialog(context) {
    private val mRootView: ViewGroup

    init {
        needShowAnim = false
        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_scoreboard, null) as ViewGroup

        val adapter = ScoreboardAdapter()
        val recyclerView = mRootView.findViewById<RecyclerView>(R.id.recyclerView)
        // With three columns, played, wins and win rate form the first row, and the two streaks
        // and the score form the second.
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        recyclerView.adapter = adapter

        setContentView(mRootView)

        val cardView = mRootView.findViewById<View>(R.id.cardView)
        resetDialogWidth(20, cardView)

        mRootView.findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        mRootView.setOnClickListener { dismiss() }
    }

    inner class ScoreboardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Each pair is (label, value), both as display strings. The order matters, because
         * onBindViewHolder picks colors by position.
         */
        private var data: ArrayList<Pair<String, String>> = ArrayList()

        init {
            val scoreItem = UserProxy.getScoreItem()
            data.add(Pair<String, String>(context.getString(R.string.dialog_scoreboard_played), scoreItem.played.toString()))
            data.add(Pair<String, String>(context.getString(R.string.dialog_scoreboard_win), scoreItem.win.toString()))
            // Win rate is a truncated whole percentage. For example, 3 wins out of 4 played gives
            // 0.75 * 100 = 75, and 2 out of 3 gives 66. With 0 played and 0 wins the division
            // gives NaN, which toInt turns into 0.
            data.add(Pair<String, String>(context.getString(R.string.dialog_scoreboard_win_rate), (scoreItem.win * 1.0f / scoreItem.played * 100).toInt().toString()))
            data.add(Pair<String, String>(context.getString(R.string.dialog_scoreboard_current_streak), scoreItem.currentStreak.toString()))
            data.add(Pair<String, String>(context.getString(R.string.dialog_scoreboard_best_streak), scoreItem.bestStreak.toString()))
            data.add(Pair<String, String>(context.getString(R.string.dialog_scoreboard_score), scoreItem.score.toString()))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_scoreboard, parent, false)
            return ScoreboardHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as ScoreboardHolder
            val pair = data[position]
            viewHolder.numTv.text = pair.second
            viewHolder.labelTv.text = pair.first
            // Positions 0 and 1 (played, wins) are blue and 3 and 4 (the streaks) are green. The
            // rest, 2 (win rate) and 5 (score), are yellow, so each grid row ends with a yellow
            // cell.
            when (position) {
                0, 1 -> {
                    viewHolder.itemView.setBackgroundResource(R.drawable.bg_dlg_score_item_blue)
                    viewHolder.labelTv.setTextColor(Color.parseColor("#6F7BA6"))
                }

                3, 4 -> {
                    viewHolder.itemView.setBackgroundResource(R.drawable.bg_dlg_score_item_green)
                    viewHolder.labelTv.setTextColor(Color.parseColor("#6D9476"))
                }

                else -> {
                    viewHolder.itemView.setBackgroundResource(R.drawable.bg_dlg_score_item_yellow)
                    viewHolder.labelTv.setTextColor(Color.parseColor("#A99061"))
                }
            }
        }

        override fun getItemCount(): Int {
            return data.size
        }

        private inner class ScoreboardHolder(view: View) : RecyclerView.ViewHolder(view) {
            val numTv: TextView = view.findViewById(R.id.numTv)
            val labelTv: TextView = view.findViewById(R.id.labelTv)
        }
    }

    companion object {
        /**
         * This timestamp lives in the companion, so every caller shares it. It starts at 0, so the
         * first call always passes.
         */
        var preShowTime: Long = 0
        fun show(activity: Activity) {
            // Ignore repeated requests within one second
            if (System.currentTimeMillis() - preShowTime > 1000) {
                // The time is recorded only when a dialog is actually shown, so rejected calls do
                // not extend the one-second window.
                preShowTime = System.currentTimeMillis()
                ScoreboardDialog(activity).show()
            }
        }
    }
}

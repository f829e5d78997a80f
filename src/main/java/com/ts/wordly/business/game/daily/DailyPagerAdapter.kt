/*
 * Pages through the months in DailyViewModel.dailyMonthList, one page per month, and each page
 * holds a seven-column day grid driven by its own DailyMonthAdapter.
 */
package com.ts.wordly.business.game.daily

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ts.wordly.business.game.model.DailyViewModel
import com.ixretra.wordaily.word.chanllenge.R

class DailyPagerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val monthList = DailyViewModel.dailyMonthList
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_daily_month,parent,false)
        return MonthHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as MonthHolder
        // Seven columns match the Sunday-to-Saturday rows that the day adapter lays out.
        val layoutManager = GridLayoutManager(holder.itemView.context,7)
        holder.recyclerView?.layoutManager = layoutManager
        // A new DailyMonthAdapter is built on every bind, so its constructor runs again and may
        // post the day click event again when this page holds the selected month.
        holder.recyclerView?.adapter = DailyMonthAdapter(monthList[position])
    }

    override fun getItemCount(): Int {
        return monthList.size
    }

    inner class MonthHolder(itemView: View) :RecyclerView.ViewHolder(itemView) {
        val recyclerView : RecyclerView? = itemView.findViewById(R.id.recyclerView)
    }
}

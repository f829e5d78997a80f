/*
 * Lists every month from DailyViewModel.dailyMonthList as a trophy card, in the reverse order of
 * that list, with a year header placed before the first month of each year. The flat items list
 * mixes String headers and Long month times, and getItemViewType tells them apart by type, which
 * picks the layout and holder. Month cards choose a trophy tier from the month's right-answer
 * count. Tapping a month card posts a TrophyMonthClickEvent carrying that month's time.
 */
package com.ts.wordly.business.game.daily

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ts.wordly.business.game.model.DailyViewModel
import com.ts.wordly.common.model.event.TrophyMonthClickEvent
import com.ts.wordly.common.widget.scale.AnimationScaleLinearLayout
import com.ts.wordly.util.DateUtil
import com.ixretra.wordaily.word.chanllenge.R
import java.text.SimpleDateFormat
import org.greenrobot.eventbus.EventBus

class TrophyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(),View.OnClickListener {
    companion object {
        const val TYPE_MONTH = 9001
        const val TYPE_YEAR = 9002
    }
    /**
     * Holds String year headers and Long month start times in display order.
     */
    private var items = arrayListOf<Any>()
    /**
     * Formats the full month name in the default locale for card titles.
     */
    private val monthFormat = SimpleDateFormat("MMMM")
    /**
     * Zero saturation turns the trophy icon grayscale for months with no right answers.
     */
    private val grayFilter = ColorMatrixColorFilter(ColorMatrix().also { it.setSaturation(0F) })
    init {
        // The list is copied before it is reversed, so the shared DailyViewModel list keeps its
        // own order.
        val monthList = arrayListOf<Long>().also {
            it.addAll(DailyViewModel.dailyMonthList)
            it.reverse()
        }
        val yearFormat = SimpleDateFormat("yyyy")
        for (monthTime in monthList) {
            val yearStr = yearFormat.format(monthTime)
            // A header is added only the first time a year appears. Months of year A, A, then B
            // give header A, month, month, header B, month.
            if (!items.contains(yearStr)) {
                items.add(yearStr)
            }
            items.add(monthTime)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder : RecyclerView.ViewHolder
        if (viewType == TYPE_YEAR) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trophy_year, parent, false)
            holder = TrophyYearHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trophy_month, parent, false)
            holder = TrophyMonthHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_MONTH -> {
                holder as TrophyMonthHolder
                (holder.itemView as AnimationScaleLinearLayout).setScaleValue(0.96F)
                val monthTime = items[position] as Long
                val dailyMonthProgressInfo = DailyViewModel.getDailyMonthProgressInfo(monthTime)
                val monthDayCount = DateUtil.getMonthDayCount(monthTime)
                // A month with no progress record or no right answers shows the first trophy in
                // gray at 60% opacity, a count of 0 / N and the disabled background.
                if (dailyMonthProgressInfo == null || dailyMonthProgressInfo.getRightCount() <= 0) {
                    holder.iconIV.colorFilter = grayFilter
                    holder.iconIV.setImageResource(R.drawable.ic_trophy1)
                    holder.iconIV.alpha = 0.6F
                    holder.subTitleTV.text = Html.fromHtml("<font color='#1C1D22'>0</font> / ${monthDayCount}")
                    holder.itemView.setBackgroundResource(R.drawable.bg_daily_jb_disable)
                } else {
                    // Opacity and filter are reset because a recycled holder may still carry the
                    // gray state.
                    holder.iconIV.alpha = 1F
                    holder.iconIV.colorFilter = null
                    val rightCount = dailyMonthProgressInfo.getRightCount()
                    // Getting every day of the month right gives trophy 4, at least 14 gives
                    // trophy 3, at least 7 gives trophy 2, and fewer gives trophy 1. For example,
                    // 10 right in a 30-day month shows trophy 2.
                    if (rightCount >= monthDayCount) {
                        holder.iconIV.setImageResource(R.drawable.ic_trophy4)
                    } else if (rightCount >= 14) {
                        holder.iconIV.setImageResource(R.drawable.ic_trophy3)
                    } else if (rightCount >= 7) {
                        holder.iconIV.setImageResource(R.drawable.ic_trophy2)
                    } else {
                        holder.iconIV.setImageResource(R.drawable.ic_trophy1)
                    }

                    holder.subTitleTV.text = Html.fromHtml("<font color='#1C1D22'>${rightCount}</font> / ${monthDayCount}")
                    holder.itemView.setBackgroundResource(R.drawable.bg_daily_jb_normal)
                }
                holder.titleTV.text = monthFormat.format(monthTime)
                // Only month cards get a click listener, which lets onClick cast its item to Long.
                holder.itemView.tag = position
                holder.itemView.setOnClickListener(this)
            }
            TYPE_YEAR -> {
                holder as TrophyYearHolder
                holder.titleTV.text = items[position].toString()
            }
        }

    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        if (items[position] is String) {
            return TYPE_YEAR
        } else {
            return TYPE_MONTH
        }
    }

    override fun onClick(v: View) {
        val position = v.tag as Int
        val monthTime = items[position] as Long
        EventBus.getDefault().post(TrophyMonthClickEvent(monthTime))
    }
    private class TrophyYearHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTV : TextView = itemView.findViewById(R.id.titleTV)
    }

    private class TrophyMonthHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconIV : ImageView = itemView.findViewById(R.id.iconIV)
        val titleTV : TextView = itemView.findViewById(R.id.titleTV)
        val subTitleTV : TextView = itemView.findViewById(R.id.subTitleTV)

    }


}

/*
 * Lays out one month as a 42-cell grid of six weeks starting on Sunday, and colors each cell from
 * DailyViewModel's selection and per-month progress. The constructor builds the cell list once,
 * with zeros for blank cells around the day numbers. Binding reads DailyViewModel.checkedMonthDate
 * and checkedDayNumber, which are shared by every DailyMonthAdapter, so the selection belongs to
 * one month at a time. Clicking a day that has already started stores it as checkedDayNumber and
 * posts a DailyCalendarDayClickEvent whose type says whether that day is unfinished, right or
 * wrong.
 */
package com.ts.wordly.business.game.daily

import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ts.wordly.business.game.model.DailyViewModel
import com.ts.wordly.common.AppSetting
import com.ts.wordly.common.model.event.DailyCalendarDayClickEvent
import com.ts.wordly.util.DateUtil
import com.ixretra.wordaily.word.chanllenge.R
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

class DailyMonthAdapter(val monthFirstDayTime: Long) :RecyclerView.Adapter<RecyclerView.ViewHolder>(),View.OnClickListener {
    companion object {
        const val TYPE_DAY = 9999
    }
    private val tcBlack = Color.parseColor(if (AppSetting.isNight()) "#FFFFFF" else "#111727")
    private val tcGray = Color.parseColor(if (AppSetting.isNight()) "#8A8DAD" else "#8A9EAD")
    private val circleGreen = createShapeByColor("#45BB7B")
    private val circleRed = createShapeByColor( "#F16969")
    private val circleGray = createShapeByColor( if (AppSetting.isNight()) "#5E5E77" else "#B5BEC5")
    private val circleWhite = createShapeByColor("#FFFFFF")
    /**
     * One entry per grid cell: 0 marks a blank cell, and any other value is the day of the month
     * shown there.
     */
    private var items = arrayListOf<Int>()
    init {
        val calendar = Calendar.getInstance().also {
            it.timeInMillis = monthFirstDayTime
        }
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so a month that starts on a Wednesday
        // (4) gets three leading blanks and day 1 lands in the fourth column.
        val firstDayWeek = calendar.get(Calendar.DAY_OF_WEEK)
        if (firstDayWeek != Calendar.SUNDAY) {
            //需要填充空的ITEM
            for(i in 1 until firstDayWeek) {
                items.add(0)
            }
        }
        val monthDayCount = DateUtil.getMonthDayCount(monthFirstDayTime)
        for (dayIndex in 1..monthDayCount) {
            items.add(dayIndex)
        }
        //填充剩余的空白数据，补满 6 行
        if (items.size < 42) {
            for (i in items.size until 42) {
                items.add(0)
            }
        }

        // When this month holds the remembered selection, the event is posted as soon as the grid
        // is created, so listeners show that day's status without waiting for a click.
        if (DailyViewModel.checkedMonthDate == monthFirstDayTime) {
            sendDayClickEvent(DailyViewModel.checkedDayNumber)
        }
    }

    private fun createShapeByColor(color : String) : ShapeDrawable{
        return ShapeDrawable(
            OvalShape()
        ).also {
            it.paint.color = Color.parseColor(color)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_daily_month_day,parent,false)
        return DayHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        holder as DayHolder
        val dayNum = items[position]

        if (dayNum == 0) {
            holder.dayTV.text = ""
            holder.circleView.visibility = View.GONE
        } else {
            holder.dayTV.text = dayNum.toString()
            holder.circleView.visibility = View.VISIBLE
        }
        holder.dayTV.text = if (dayNum != 0)  dayNum.toString() else ""


        val monthProgressInfo = DailyViewModel.getDailyMonthProgressInfo(monthFirstDayTime)


        // The selected cell gets a filled background instead of a colored circle: green or red
        // once the day is finished, blue otherwise, with white text and a white circle on top.
        if (DailyViewModel.checkedMonthDate == monthFirstDayTime && DailyViewModel.checkedDayNumber == dayNum) {
            if (monthProgressInfo != null && monthProgressInfo.isComplete(dayNum)) {
                if (monthProgressInfo.isRight(dayNum)) {
                    holder.itemView.setBackgroundResource(R.drawable.bg_daily_day_green)
                } else  {
                    holder.itemView.setBackgroundResource(R.drawable.bg_daily_day_red)
                }
            } else {
                holder.itemView.setBackgroundResource(R.drawable.bg_daily_day_blue)
            }
            holder.dayTV.setTextColor(Color.WHITE)
            holder.circleView.background = circleWhite
        } else {
            holder.itemView.setBackgroundResource(0)
            holder.dayTV.setTextColor(tcBlack)
            if (monthProgressInfo != null && monthProgressInfo.isComplete(dayNum)) {
                if (monthProgressInfo.isRight(dayNum)) {
                    holder.circleView.background = circleGreen
                } else {
                    holder.circleView.background = circleRed
                }
            } else {
                // Unfinished days that have already started get a gray circle, and days still in
                // the future get gray text and no circle. Blank cells can reach this branch too,
                // but their circle stays hidden.
                if (isValidateDate(dayNum)) {
                    holder.circleView.background = circleGray
                } else {
                    holder.dayTV.setTextColor(tcGray)
                    holder.circleView.background = null
                }
            }
        }

        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)
    }

    override fun getItemCount(): Int {
       return items.size
    }

    /**
     * A day counts as reached once the current time passes the month start plus (dayNum - 1) whole
     * days, so day 3 is reached two days after monthFirstDayTime.
     */
    private fun isValidateDate(dayNum : Int) : Boolean {
        return System.currentTimeMillis() >= monthFirstDayTime + ((dayNum - 1) * TimeUnit.DAYS.toMillis(1L))
    }


    override fun onClick(v: View) {
        val position = v.tag as Int
        val dayNumber = items[position]
        // Blank cells and days not yet reached are ignored, so only a reached day changes the
        // shared selection.
        if (dayNumber == 0) {
            return
        }
        if (isValidateDate(dayNumber)) {
            DailyViewModel.checkedDayNumber = dayNumber
            sendDayClickEvent(dayNumber)
        }
    }

    private fun sendDayClickEvent(dayNumber : Int) {
        val monthProgressInfo = DailyViewModel.getDailyMonthProgressInfo(monthFirstDayTime)
        val clickDayStatus: Int
        // A missing progress record or an unfinished day maps to TYPE_BLUE. A finished day maps to
        // TYPE_GREEN when isRight holds and to TYPE_RED otherwise, matching the fills used for the
        // selected cell.
        if (monthProgressInfo == null || !monthProgressInfo.isComplete(dayNumber)) {
            clickDayStatus = DailyCalendarDayClickEvent.TYPE_BLUE
        } else {
            clickDayStatus = if(monthProgressInfo.isRight(dayNumber)) DailyCalendarDayClickEvent.TYPE_GREEN else DailyCalendarDayClickEvent.TYPE_RED
        }
        EventBus.getDefault().post(DailyCalendarDayClickEvent(clickDayStatus))
    }
    private class DayHolder(view: View) : RecyclerView.ViewHolder(view){
        val dayTV: TextView = view.findViewById(R.id.dayTV)
        val circleView: View = view.findViewById(R.id.circleView)
    }
}

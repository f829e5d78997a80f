/*
 * Schedules and shows the daily reminder notifications. scheduleLocalPush sets two repeating
 * wake-up alarms at 10:00 and 19:00, each broadcasting to LocalPushNotificationReceiver with its
 * type as an extra. trySendNotify takes such an intent and notifies only when the app is not in
 * the foreground, was not opened today and no reminder went out today; tapping opens
 * SplashActivity. Each notification uses a channel named after the package, created just before
 * posting.
 */
package com.ts.wordly.common.push

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.text.format.DateUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.ts.wordly.App
import com.ts.wordly.business.splash.SplashActivity
import com.ts.wordly.common.AppSetting
import com.ts.wordly.common.Constant
import com.ixretra.wordaily.word.chanllenge.R
import java.util.Calendar

object LocalPushManager {

    fun scheduleLocalPush(context: Context){
        // Only the time fields are set, so both alarms fall on today's date; e.g. a call at 08:30
        // yields 10:00 and 19:00 today, with one calendar reused for both.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 10)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        scheduleAlarm(context,calendar.timeInMillis, LocalPush.TYPE_MORNING)


        calendar.set(Calendar.HOUR_OF_DAY, 19)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        scheduleAlarm(context,calendar.timeInMillis, LocalPush.TYPE_NIGHT)
    }


    /**
     * Using type as the request code keeps the morning and night PendingIntents apart, while a
     * repeat call with the same type matches the existing one, so AlarmManager replaces that alarm
     * instead of adding another.
     */
    private fun scheduleAlarm(context: Context, startUpTime: Long, type: Int, repeat: Boolean = true) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, LocalPushNotificationReceiver::class.java)
        // Lets the broadcast reach the app even while it is in the stopped state.
        intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        intent.putExtra(LocalPush.KEY_TYPE, type)
        val pendingIntent = PendingIntent.getBroadcast(
            context, type, intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE  or PendingIntent.FLAG_UPDATE_CURRENT
            else PendingIntent.FLAG_UPDATE_CURRENT)
        try {
            if (repeat) {
                // Repeats every 24 hours: ONE_DAY = 86,400,000 ms.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startUpTime, Constant.ONE_DAY, pendingIntent)
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, startUpTime, pendingIntent)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun trySendNotify(context: Context, intent: Intent) {
        // 退至后台
        if(App.isForeground()) return

        // 一天内已打开过通知不推送
        if(DateUtils.isToday(AppSetting.getLastOpenTime())) return

        // An intent without the type extra gives -1, matches no branch and sends nothing.
        val pushType = intent.getIntExtra(LocalPush.KEY_TYPE, -1)
        when (pushType) {
            LocalPush.TYPE_MORNING,LocalPush.TYPE_NIGHT ->{
                // 每天仅发送一次
                if(DateUtils.isToday(AppSetting.getLastDayNightPushTime())) return
                // Recorded before sending, so whichever alarm fires first that day blocks the
                // other: after a 10:00 push, the 19:00 alarm stops at the check above.
                AppSetting.recordLastDayNightPushTime()

                val pushType = if(pushType == LocalPush.TYPE_MORNING) LocalPush.TYPE_MORNING else LocalPush.TYPE_NIGHT
                val localPush = LocalPush(pushType)
                doSendNotificationForNormal(context, localPush.title, localPush.content, pushType)
            }
        }
    }

    private fun doSendNotificationForNormal(context: Context, title: String?, content: String?, pushType: Int) {
        val notifyIntent = Intent(context, SplashActivity::class.java)
        notifyIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        notifyIntent.putExtra(LocalPush.KEY_TYPE, pushType)
        // Request code 0 is shared by both types, and FLAG_UPDATE_CURRENT puts the latest pushType
        // extra into that single PendingIntent.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT) else PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        // 创建渠道
        createNotificationChannel(context)
        val builder = NotificationCompat.Builder(context, context.packageName)
                .setSmallIcon(R.mipmap.ic_stat_ic_notification)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setColor(Color.parseColor("#7853E6"))
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setAutoCancel(true)

        val notificationManager = NotificationManagerCompat.from(context)
        // pushType doubles as the notification ID, so a newer notification of the same type
        // replaces the older one.
        notificationManager.notify(pushType, builder.build())
    }

    private fun createNotificationChannel(context: Context) {
        try {
            // Before API 26 there are no channels, and the builder's channel ID goes unused.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return
            }
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            val channel = NotificationChannel(context.packageName, context.packageName, importance)
            channel.description = context.packageName
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        } catch (t: Throwable) {
        }
    }
}

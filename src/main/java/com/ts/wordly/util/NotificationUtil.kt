/*
 * Posts a notification that opens SplashActivity, tagged with the push source and id, unless the
 * app is in the foreground or a local push comes after today's online push. notifyToSplash
 * filters, marks the day in AppSetting for online pushes, then hands off to
 * doSendNotificationForNormal. Each builder method logs a show event to Analyze, builds a
 * PendingIntent, ensures the channel exists and posts under COMMON_ID.
 * doSendNotificationForOnlinePush differs by showing a given bitmap as big picture and large icon.
 */
package com.ts.wordly.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.ts.wordly.App
import com.ts.wordly.business.splash.SplashActivity
import com.ts.wordly.common.AppSetting
import com.ts.wordly.common.analyze.Analyze
import com.ixretra.wordaily.word.chanllenge.R

object NotificationUtil {
    /**
     * Extra keys on the SplashActivity intent; PUSH_TYPE holds Analyze.PUSH_LOCAL or
     * Analyze.PUSH_FCM, PUSH_ID the push id.
     */
    const val PUSH_TYPE = "push_type"
    const val PUSH_ID = "push_id"
    /**
     * Every notification uses this one id, so a new one replaces any still showing instead of
     * stacking.
     */
    private const val COMMON_ID = 101

    fun notifyToSplash(context: Context, title: String, content: String, isLocalPush: Boolean, pushId: String) {
        if (isLocalPush && AppSetting.isTodaySendFinishOnlinePush()) {
            //本地推送，且今天已经发送过线上推送了，就不发本地推送了。
            return
        }
        // Checked before marking, so an online push suppressed in the foreground does not block
        // later local pushes that day.
        if (App.isForeground()) {
            return
        }
        // Only online pushes mark the day, which makes later local pushes that day return at the
        // first check.
        if (!isLocalPush) {
            AppSetting.markTodaySendFinishOnlinePush()
        }
        doSendNotificationForNormal(context, title, content, isLocalPush, pushId)
    }

    private fun doSendNotificationForOnlinePush(context: Context, title: String, content: String, isLocalPush: Boolean, pushId: String, bitmap: Bitmap) {
        // The show event is logged before building, so it is sent even if posting later throws.
        Analyze.sendEvent(if (isLocalPush) Analyze.PUSH_LOCAL else Analyze.PUSH_FCM, "show", pushId)
        val intent = Intent(context, SplashActivity::class.java)
        // Assigning flags replaces any earlier flags on the intent rather than adding to them.
        intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        intent.putExtra(PUSH_TYPE, if (isLocalPush) Analyze.PUSH_LOCAL else Analyze.PUSH_FCM)
        intent.putExtra(PUSH_ID, pushId)
        val pendingIntent: PendingIntent
        // FLAG_IMMUTABLE is added only from API 23; request code 0 with FLAG_UPDATE_CURRENT reuses
        // one PendingIntent and overwrites its extras with the newest push type and id.
        pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        // The builder uses the package name as channel id, which must exist on API 26+ before
        // posting.
        createNotificationChannel(context)
        // bigLargeIcon(null) drops the large icon when expanded, so the bitmap shows as the big
        // picture there and as the large icon when collapsed.
        val notificationBuilder = NotificationCompat.Builder(context, context.packageName)
            .setSmallIcon(R.mipmap.ic_stat_ic_notification)
            .setContentTitle(title)
            .setContentText(content)
            .setContentIntent(pendingIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null))
            .setColor(Color.parseColor("#7853E6"))
            .setLargeIcon(bitmap)
            .setAutoCancel(true)

        NotificationManagerCompat.from(context).notify(COMMON_ID, notificationBuilder.build())
    }

    /**
     * Same as the big-picture variant, except the large icon is the launcher icon and no expanded
     * style is set.
     */
    private fun doSendNotificationForNormal(context: Context, title: String, content: String, isLocalPush: Boolean, pushId: String) {
        Analyze.sendEvent(if (isLocalPush) Analyze.PUSH_LOCAL else Analyze.PUSH_FCM, "show", pushId)
        val intent = Intent(context, SplashActivity::class.java)
        intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        intent.putExtra(PUSH_TYPE, if (isLocalPush) Analyze.PUSH_LOCAL else Analyze.PUSH_FCM)
        intent.putExtra(PUSH_ID, pushId)
        val pendingIntent: PendingIntent
        pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        createNotificationChannel(context)
        val notificationBuilder = NotificationCompat.Builder(context, context.packageName)
            .setSmallIcon(R.mipmap.ic_stat_ic_notification)
            .setContentTitle(title)
            .setContentText(content)
            .setContentIntent(pendingIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setColor(Color.parseColor("#7853E6"))
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
            .setAutoCancel(true)

        NotificationManagerCompat.from(context).notify(COMMON_ID, notificationBuilder.build())
    }

    /**
     * Id, name and description are all the package name; re-creating an existing channel keeps
     * user settings, so this can run before every post.
     */
    private fun createNotificationChannel(context: Context) {
        // Any Throwable is swallowed, so the caller goes on to build and post.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChanel = NotificationChannel(context.packageName, context.packageName, NotificationManager.IMPORTANCE_DEFAULT)
                notificationChanel.description = context.packageName
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(notificationChanel)
            }
        } catch (ignore: Throwable) {
        }
    }
}

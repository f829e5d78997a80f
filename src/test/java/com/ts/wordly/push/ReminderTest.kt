/*
 * Checks, under Robolectric, how the app's two daily local reminders are scheduled, when a fired
 * reminder becomes a posted notification, and the posting rules of
 * NotificationUtil.notifyToSplash. The helpers read the shadow AlarmManager and
 * NotificationManager of the shared test application. fire picks a scheduled alarm by its type
 * extra and runs the main looper, nextDay moves the clock forward a day, and tap follows a
 * notification through the splash screen to the screen it opens. The tests depend on the order of
 * calls, since advancing the day, resuming or stopping a screen and firing alarms each change what
 * the next fire posts.
 */
package com.ts.wordly.push

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Process
import com.ts.wordly.App
import com.ts.wordly.business.main.MainActivity
import com.ts.wordly.business.setting.SettingActivity
import com.ts.wordly.business.splash.SplashActivity
import com.ts.wordly.common.push.LocalPush
import com.ts.wordly.common.push.LocalPushNotificationReceiver
import com.ts.wordly.util.NotificationUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.Calendar

/**
 * The daily reminders and NotificationUtil. The app's store code (com.ts.wordly.common) is
 * instrumented so that the times it records come from Robolectric's clock, the one DateUtils.isToday
 * reads: a day can then pass. The app was started, so opened, at the start of each test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.ts.wordly.common"])
class ReminderTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val posted: List<Notification>
        get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Advancing Robolectric's clock by a day makes the opening recorded at app start no longer
     * today for DateUtils.isToday.
     */
    private fun nextDay() = ShadowSystemClock.advanceBy(Duration.ofDays(1))

    private fun fire(type: Int) {
        // first throws if no scheduled alarm carries this type, so a missing reminder fails the
        // test here; -1 is only the default for an absent extra.
        alarms.fireAlarm(alarms.scheduledAlarms.first {
            shadowOf(it.operation).savedIntent.getIntExtra(LocalPush.KEY_TYPE, -1) == type })
        // Idling the main looper lets the broadcast reach the receiver and any notification be
        // posted before the caller counts posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * toString on a null title gives "null", so a missing title shows as a mismatch rather than a
     * crash.
     */
    private fun title(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    /**
     * Opens the screen a notification's tap opens and returns what that screen starts. The splash
     * screen finishes in onCreate, so, as on a device, it is never started (App.isForeground).
     */
    private fun tap(n: Notification): Intent {
        val intent = shadowOf(n.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).create()
        assertTrue(splash.get().isFinishing)
        return shadowOf(splash.destroy().get()).nextStartedActivity
    }

    @Test
    fun startSchedulesTheTwoDailyReminders() {
        // Sorting by trigger time pairs the earlier alarm with hour 10 and the later one with hour
        // 19 in the zip below.
        val scheduled = alarms.scheduledAlarms.sortedBy { it.triggerAtTime }
        assertEquals(2, scheduled.size)
        val today = Calendar.getInstance()
        for ((alarm, hour) in scheduled.zip(listOf(10, 19))) {
            val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
            // Both reminders must fall on the current day, for example at 10:00:00 and 19:00:00
            // today, then repeat every INTERVAL_DAY.
            assertEquals(today[Calendar.DAY_OF_YEAR], at[Calendar.DAY_OF_YEAR])
            assertEquals(listOf(hour, 0, 0), listOf(at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE], at[Calendar.SECOND]))
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
            assertTrue(shadowOf(alarm.operation).isBroadcast)
            val intent = shadowOf(alarm.operation).savedIntent
            assertEquals(LocalPushNotificationReceiver::class.java.name, intent.component!!.className)
        }
    }

    /**
     * The alarm starts the receiver's process (":push" in the manifest), whose App start is no
     * opening of the app.
     */
    private fun startPushProcess() {
        // The current pid is listed under the ":push" process name, so the App created below
        // starts as that process.
        val name = app.packageName + ":push"
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setProcesses(listOf(ActivityManager.RunningAppProcessInfo(name, Process.myPid(), arrayOf())))
        val pushApp = App()
        // attachBaseContext is protected, so reflection gives the new App the test application's
        // base context before onCreate runs.
        ReflectionHelpers.callInstanceMethod<Any>(pushApp, "attachBaseContext",
            ReflectionHelpers.ClassParameter.from(Context::class.java, app.baseContext))
        pushApp.onCreate()
    }

    @Test
    fun reminderTheDayAfterAnOpeningOpensTheSplashScreen() {
        // A day later the opening made at app start belongs to yesterday.
        nextDay()
        startPushProcess()
        fire(LocalPush.TYPE_MORNING)
        assertEquals(1, posted.size)
        val reminder = posted[0]
        assertEquals(LocalPush(LocalPush.TYPE_MORNING).title, title(reminder))
        assertEquals(MainActivity::class.java.name, tap(reminder).component!!.className)
    }

    @Test
    fun reminderRefusedTodayOpenedInForegroundAndAfterOneToday() {
        // On the day of the opening the morning reminder posts nothing.
        fire(LocalPush.TYPE_MORNING)
        assertEquals(0, posted.size)

        nextDay()
        // setup takes SettingActivity to resumed, which puts the app in the foreground.
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup()
        fire(LocalPush.TYPE_MORNING)
        assertEquals(0, posted.size)

        // Once the screen is stopped, the morning reminder posts, while the night one that same
        // day adds nothing, so exactly one is posted.
        screen.pause().stop()
        fire(LocalPush.TYPE_MORNING)
        fire(LocalPush.TYPE_NIGHT)
        assertEquals(1, posted.size)

        // On the next day the night reminder posts, which makes two.
        nextDay()
        fire(LocalPush.TYPE_NIGHT)
        assertEquals(2, posted.size)
        screen.destroy()
    }

    @Test
    fun notifyToSplashPostsUnderItsOwnRules() {
        // The call with false posts on the day of the opening and tags its splash intent with
        // push_fcm.
        NotificationUtil.notifyToSplash(app, "online", "text", false, "7")
        assertEquals(listOf("online"), posted.map { title(it) })
        val splash = shadowOf(posted[0].contentIntent).savedIntent
        assertEquals("push_fcm", splash.getStringExtra(NotificationUtil.PUSH_TYPE))
        assertEquals(MainActivity::class.java.name, tap(posted[0]).component!!.className)

        // The call with true on the opening day and the call made while the screen is in the
        // foreground both leave only "online".
        NotificationUtil.notifyToSplash(app, "local", "text", true, "8")
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup()
        NotificationUtil.notifyToSplash(app, "online 2", "text", false, "9")
        assertEquals(listOf("online"), posted.map { title(it) })

        screen.pause().stop().destroy()
        nextDay()
        // With the screen destroyed and a day passed, the local call posts.
        NotificationUtil.notifyToSplash(app, "local", "text", true, "8")
        assertEquals(listOf("local"), posted.map { title(it) })
    }
}

package com.ts.wordly.common.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Target of the morning and night alarms. It runs in a process of its own, so the app's opening
 * there does not count as opening the app today.
 */
class LocalPushNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        LocalPushManager.trySendNotify(context, intent)
    }
}

/*
 * Shows the trophy list screen. onCreate sets the layout, registers with EventBus, draws the
 * window under the status bar and lists the months through TrophyAdapter. A TrophyMonthClickEvent,
 * delivered on the main thread, closes the screen. Every finish fades out, and onDestroy
 * unregisters so that the bus no longer holds the activity.
 */
package com.ts.wordly.business.game.daily

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ts.base.notchtools.NotchTools
import com.ts.base.ui.BaseActivity
import com.ts.wordly.common.analyze.Analyze
import com.ts.wordly.common.model.event.TrophyMonthClickEvent
import com.ixretra.wordaily.word.chanllenge.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The trophies of every daily month, newest first. Tapping a month (TrophyAdapter posts
 * TrophyMonthClickEvent) closes this screen, and the daily screen turns to that month.
 */
class TrophyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trophy)
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        NotchTools.getFullScreenTools().fullScreenUseStatus(this)
        // Runs after setContentView, because it finds the toolbar by id.
        resetPaddingTopForLowHeightDevices(R.id.toolbarRL)
        Analyze.sendEvent(Analyze.DAILY_TROPHY, Analyze.KEY_ACTION, "show")

        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = TrophyAdapter()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTrophyMonthClickEvent(event: TrophyMonthClickEvent) {
        finish()
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish, so the fade replaces the default exit animation, both for the
        // back button and for month taps.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}

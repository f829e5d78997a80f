/*
 * Shows the player's gold and a list of goods from StoreAdapter. The "from" extra is sent with the
 * PURCHASE_SHOW event and handed to the adapter. The activity registers with EventBus in onCreate
 * and unregisters in onDestroy. In between, each MoneyChangedEvent rereads the gold from
 * UserProxy. Every finish, including the back button's, closes with a fade.
 */
package com.ts.wordly.business.main.store

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ts.base.notchtools.NotchTools
import com.ts.base.ui.BaseActivity
import com.ts.wordly.common.ActivityNavigation
import com.ts.wordly.common.analyze.Analyze
import com.ts.wordly.common.model.event.MoneyChangedEvent
import com.ts.wordly.common.model.user.UserProxy
import com.ts.wordly.common.widget.UserMoneyView
import com.ixretra.wordaily.word.chanllenge.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The store: the player's gold and StoreAdapter's goods. The "from" extra (a String, e.g. "home")
 * names the screen that opened it in the purchase events.
 */
class StoreActivity : BaseActivity() {

    /**
     * Assigned in onCreate. The !! in onMoneyChangedEvent needs it to be assigned by the time an
     * event is delivered.
     */
    private var mGoldView: UserMoneyView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store)
        EventBus.getDefault().register(this)
        NotchTools.getFullScreenTools().fullScreenUseStatus(this)
        resetPaddingTopForLowHeightDevices(R.id.toolbarRL)

        // A missing extra becomes "", so the event and the adapter always get a non-null origin.
        val from = intent.getStringExtra(ActivityNavigation.PARAM_FROM) ?: ""
        Analyze.sendEvent(Analyze.PURCHASE_SHOW, Analyze.KEY_FROM, from)

        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        mGoldView = findViewById(R.id.goldView)
        // Only the starting balance is read here; later changes come through onMoneyChangedEvent.
        mGoldView!!.setCoinCount(UserProxy.getGold())

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = StoreAdapter(from)
    }

    /**
     * Purchases and rewarded videos change the gold while this screen is open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMoneyChangedEvent(event: MoneyChangedEvent) {
        // The event's contents are not used: the balance is always reread from UserProxy.
        mGoldView!!.setCoinCount(UserProxy.getGold())
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so that the fade replaces the default close animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onCreate. Without it EventBus would keep the destroyed
        // activity and keep delivering events to it.
        EventBus.getDefault().unregister(this)
    }
}

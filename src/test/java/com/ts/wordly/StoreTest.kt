/*
 * Checks the store screen as it is reached from the main menu and from a game's coin counter: the
 * rows it lists, and what gold packs, the reward video and remove-ads do to the player's gold and
 * VIP state. Each test starts the main screen, taps an entry, and builds StoreActivity from the
 * intent that the tap started. Rows are read by adapter position after a scroll, so that their
 * views are bound. Payments are completed by calling the billing manager's listener directly, and
 * UserProxy is read right afterwards to check the balance.
 */
package com.ts.wordly

import android.app.Activity
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.ixretra.wordaily.word.chanllenge.R
import com.ts.wordly.business.game.GameActivity
import com.ts.wordly.business.main.store.StoreActivity
import com.ts.wordly.business.setting.SettingActivity
import com.ts.wordly.common.model.user.UserProxy
import com.ts.wordly.common.purchase.WordlyPurchase
import com.ts.wordly.common.widget.UserMoneyView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The main menu (MenuTest's startMain), once its ad positions have loaded. */
private fun mainWithAds() = startMain().also { idle(600) }

/**
 * This must be called straight after the tap that opens the store, because it consumes that start
 * intent. It asserts that the intent targets the store, builds the store from it, and idles so
 * that the list is filled before any rows are read.
 */
private fun store(from: Activity): StoreActivity {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(StoreActivity::class.java.name, intent.component!!.className)
    val store = Robolectric.buildActivity(StoreActivity::class.java, intent).setup().get()
    idle()
    return store
}

/**
 * Scrolling and then idling makes the RecyclerView bind the row at that position;
 * findViewHolderForAdapterPosition returns null for a row that is not laid out, and the !! turns
 * that into a test failure.
 */
private fun row(store: StoreActivity, position: Int): View {
    val list = store.findViewById<RecyclerView>(R.id.recyclerView)
    list.scrollToPosition(position)
    idle()
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * Reports a successful purchase of the given product id straight to the billing listener, then
 * idles so that the grant and the screen refresh have run before the caller asserts.
 */
private fun pay(product: String) {
    WordlyPurchase.billingMgr.listener.onBuyComplete(true, Purchase(listOf(product)))
    idle()
}


/** The store, opened from the main menu; the billing stand-in answers unpaid unless a test pays. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class StoreTest {

    /**
     * From the main menu's store button the extra is from=home and the list holds seven rows. Row
     * 2 is the 2000-gold pack; tapping it with no completed payment leaves both the gold and its
     * bonus badge unchanged, and tapping row 0 does not make the player VIP.
     */
    @Test
    fun storeShowsItsGoodsAndAnUnpaidBuyGrantsNothing() {
        val main = mainWithAds()
        tap(main.findViewById(R.id.storeView))
        val store = store(main)
        assertEquals("home", store.intent.getStringExtra("from"))
        assertEquals(7, store.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        val gold = UserProxy.getGold()
        assertEquals(gold, store.findViewById<UserMoneyView>(R.id.goldView).coinCount)
        val pack = row(store, 2)
        assertEquals("+2000", pack.findViewById<TextView>(R.id.labelTV).text.toString())
        assertEquals("$1.99", pack.findViewById<TextView>(R.id.priceTV).text.toString())
        assertEquals(View.VISIBLE, pack.findViewById<View>(R.id.bonusIV).visibility)
        tap(pack)
        assertEquals(gold, UserProxy.getGold())
        assertEquals(View.VISIBLE, row(store, 2).findViewById<View>(R.id.bonusIV).visibility)
        tap(row(store, 0))
        assertFalse(UserProxy.isVip())
    }

    /**
     * Row 3 sells gold3000. The first paid buy grants 6000, twice the 3000, after which the row's
     * bonus badge hides. A second buy grants the plain 3000, so the total becomes gold + 9000.
     */
    @Test
    fun firstBuyOfAPackGrantsDouble() {
        val main = mainWithAds()
        tap(main.findViewById(R.id.goldView))
        val store = store(main)
        val gold = UserProxy.getGold()
        tap(row(store, 3))
        pay("gold3000")
        assertEquals(gold + 6000, UserProxy.getGold())
        // The 300 ms lets row 3 rebind and the coin counter update before both are checked.
        idle(300)
        assertEquals(View.GONE, row(store, 3).findViewById<View>(R.id.bonusIV).visibility)
        assertEquals(gold + 6000, store.findViewById<UserMoneyView>(R.id.goldView).coinCount)
        tap(row(store, 3))
        pay("gold3000")
        assertEquals(gold + 9000, UserProxy.getGold())
    }

    /**
     * Row 1 is the free video. Two watched videos raise the balance to gold + 400; a third tap
     * adds nothing and shows the no-times-left-today toast.
     */
    @Test
    fun storeVideoGivesGoldTwiceADay() {
        // DateUtils.isToday reads Robolectric's clock, which starts in 1970, while the app stamps
        // the count with the wall clock: set the one to the other, as on a device.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        val main = mainWithAds()
        tap(main.findViewById(R.id.storeView))
        val store = store(main)
        // The row is fetched again after every tap, because the list may rebind it and replace the
        // view.
        val video = row(store, 1)
        assertEquals("Free", video.findViewById<TextView>(R.id.priceTV).text.toString())
        val gold = UserProxy.getGold()
        tap(video)
        idle(600) // the next video loads
        tap(row(store, 1))
        idle(600)
        assertEquals(gold + 400, UserProxy.getGold())
        tap(row(store, 1))
        assertEquals(gold + 400, UserProxy.getGold())
        assertEquals(store.getString(R.string.tip_today_no_times), ShadowToast.getTextOfLatestToast())
    }
}

/** Remove-ads, bought from a game screen's coin counter: the player turns VIP. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class VipTest {

    /**
     * The game's coin counter opens the store with from=play_page. Paying for remove_ads makes the
     * player VIP and takes that row out of the list, seven rows becoming six, so row 0 is now the
     * free video. It also empties the game's banner container, and the settings screen then hides
     * its remove-ads row and the line under it.
     */
    @Test
    fun removeAdsMakesThePlayerVipAndHidesRowAndBanner() {
        val main = mainWithAds()
        tap(main.findViewById(R.id.classicView))
        // The game is built from the intent that the classic-mode tap started.
        val game = Robolectric.buildActivity(GameActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        val banner = game.findViewById<ViewGroup>(R.id.bannerLayout)
        banner.addView(View(game)) // stands for the banner an ad network would have shown
        // The coin counter is clicked directly here, and the store is read from the intent that
        // the game started.
        game.findViewById<View>(R.id.goldView).performClick()
        val store = store(game)
        assertEquals("play_page", store.intent.getStringExtra("from"))
        tap(row(store, 0))
        assertFalse(UserProxy.isVip())
        assertEquals(7, store.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        pay("remove_ads")
        assertTrue(UserProxy.isVip())
        assertEquals(6, store.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertEquals("Free", row(store, 0).findViewById<TextView>(R.id.priceTV).text.toString())
        assertEquals(0, banner.childCount)
        // The main screen is still alive, so its settings entry can be tapped after the purchase.
        tap(main.findViewById(R.id.settingView))
        val setting = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals(View.GONE, setting.findViewById<View>(R.id.removeAdRL).visibility)
        assertEquals(View.GONE, setting.findViewById<View>(R.id.removeAdLine).visibility)
    }
}

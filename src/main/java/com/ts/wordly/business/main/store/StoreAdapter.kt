/*
 * Builds the store's rows and binds each one so that a tap starts the lifetime ad removal
 * purchase, a rewarded video for gold, or a gold pack purchase. resetData rebuilds the list from
 * the user's VIP status and the persisted list of packs already bought under
 * "KEY_BUY_FINISH_GOODS", and getItemViewType picks each row's layout from that list. The click
 * handlers set in onBindViewHolder credit gold, write back to that persisted list and call
 * resetData again, so the rows re-render with their new bonus state. Clicks and successful
 * purchases also send analytics events tagged with from.
 */
package com.ts.wordly.business.main.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ts.base.util.AppUtil
import com.ts.base.util.MainHandlerUtil
import com.ts.wordly.common.AppSetting
import com.ts.wordly.common.analyze.Analyze
import com.ts.wordly.common.dialog.VideoUnlockDialog
import com.ts.wordly.common.model.store.StoreItem
import com.ts.wordly.common.model.user.UserProxy
import com.ts.wordly.common.purchase.WordlyPurchase
import com.ts.wordly.util.FixedToastUtil
import com.ixretra.wordaily.word.chanllenge.R

/**
 * from is sent as the source field in every click and status analytics event this adapter sends.
 */
class StoreAdapter(var from: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_REMOVE_ADS = 9000
        const val TYPE_GOODS = 9001
    }

    /**
     * Typed as Any because getItemViewType accepts Int entries as their own view type, but
     * resetData only ever adds StoreItem instances.
     */
    private var goodsList = ArrayList<Any>()

    init {
        resetData()
    }

    /**
     * Clears and refills the rows in a fixed order: the remove-ads row for non-VIP users only,
     * then the watch-video row, then five gold packs. A pack's isBuy flag is true once its id is
     * in the persisted list, which hides its bonus badge. The whole list is re-notified because
     * its size can change; for example, a VIP user loses the first row and every pack shifts up by
     * one position.
     */
    fun resetData() {
        goodsList.clear()
        val alreadyFinishBuys = AppSetting.readList("KEY_BUY_FINISH_GOODS")
        if (!UserProxy.isVip()) {
            goodsList.add(StoreItem("remove_ads", 4.99f, false))
        }
        // Created with isBuy true, so onBindViewHolder never shows a bonus badge on this row. Its
        // count of 200 matches the gold credited after a finished video.
        goodsList.add(
            StoreItem(
                "watchVideo",
                0.99f,
                true,
                200,
                R.drawable.ic_gold_1,
                R.drawable.ic_goods_bonus1
            )
        )
        goodsList.add(
            StoreItem(
                "gold2000",
                1.99f,
                alreadyFinishBuys.contains("gold2000"),
                2000,
                R.drawable.ic_gold_2,
                R.drawable.ic_goods_bonus2
            )
        )
        goodsList.add(
            StoreItem(
                "gold3000",
                2.99f,
                alreadyFinishBuys.contains("gold3000"),
                3000,
                R.drawable.ic_gold_3,
                R.drawable.ic_goods_bonus3
            )
        )
        goodsList.add(
            StoreItem(
                "gold5000",
                4.99f,
                alreadyFinishBuys.contains("gold5000"),
                5000,
                R.drawable.ic_gold_4,
                R.drawable.ic_goods_bonus4
            )
        )
        goodsList.add(
            StoreItem(
                "gold12000",
                9.99f,
                alreadyFinishBuys.contains("gold12000"),
                12000,
                R.drawable.ic_gold_5,
                R.drawable.ic_goods_bonus5
            )
        )
        goodsList.add(
            StoreItem(
                "gold30000",
                19.99f,
                alreadyFinishBuys.contains("gold30000"),
                30000,
                R.drawable.ic_gold_6,
                R.drawable.ic_goods_bonus6
            )
        )
        notifyDataSetChanged()
    }

    /**
     * Only TYPE_REMOVE_ADS gets the remove-ads layout. Every other type, including the value of
     * any Int entry, gets the goods layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_REMOVE_ADS) {
            val removeAdsItemView =
                LayoutInflater.from(parent.context).inflate(R.layout.item_remove_ads, parent, false)
            RemoveAdsHolder(removeAdsItemView)
        } else {
            val goodsItemView =
                LayoutInflater.from(parent.context).inflate(R.layout.item_goods, parent, false)
            GoodsHolder(goodsItemView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_REMOVE_ADS -> {
                (holder as RemoveAdsHolder).itemView.setOnClickListener {
                    sendClickEvent("remove_ads")
                    val activity = AppUtil.getActivityFromView(it)!!
                    WordlyPurchase.buyLifeTimeRemoveAds(activity) {
                        resetData()
                        sendStatusEvent("remove_ads")
                    }
                }
            }

            TYPE_GOODS -> {
                holder as GoodsHolder
                val item = goodsList[position] as StoreItem
                holder.labelTV.text = "+${item.count}"
                // Shows the float after a dollar sign; for example, 1.99f renders as "$1.99".
                holder.priceTV.text = "$${item.price}"
                // The badge marks the doubled first purchase, so it appears only while this pack
                // is absent from the persisted list.
                if (item.isBuy.not()) {
                    holder.bonusIV.setImageResource(item.bonusResId)
                    holder.bonusIV.visibility = View.VISIBLE
                } else {
                    holder.bonusIV.visibility = View.GONE

                }
                // The watch-video row gets the red button and iconIV, and its price label is
                // overwritten with the free string.
                if (item.isWatchVideo()) {
                    holder.iconIV.visibility = View.VISIBLE
                    holder.actionLL.setBackgroundResource(R.drawable.bg_store_item_red_btn)
                    holder.priceTV.setText(R.string.common_free)
                } else {
                    holder.iconIV.visibility = View.GONE
                    holder.actionLL.setBackgroundResource(R.drawable.bg_store_item_btn)
                }
                holder.goodsIV.setImageResource(item.goodsResId)
                holder.itemView.tag = position
                holder.itemView.setOnClickListener {
                    val activity = AppUtil.getActivityFromView(it)
                    if (item.isWatchVideo()) {
                        // The daily counter only grows when a video finishes, so a dismissed or
                        // unfinished video does not use up one of the two daily slots.
                        if (AppSetting.getTodayStoreWatchVideoCount() < 2) {
                            VideoUnlockDialog.showVideoForGold(
                                activity!!,
                                object : VideoUnlockDialog.OnDismissListener {
                                    override fun onDismiss(watchVideoFinish: Boolean) {
                                        if (watchVideoFinish) {
                                            UserProxy.incrementGold(200)
                                            AppSetting.incrementTodayStoreWatchVideoCount()
                                        }
                                    }
                                })
                        } else {
                            FixedToastUtil.showShort(R.string.tip_today_no_times)
                        }
                    } else {
                        sendClickEvent(item.goodsId)
                        WordlyPurchase.buyGoods(activity!!, item.goodsId) {
                            // Re-reads the persisted list inside the callback instead of trusting
                            // item.isBuy from bind time, so the doubling reflects purchases made
                            // after this row was bound.
                            val alreadyFinishBuys =
                                AppSetting.readList("KEY_BUY_FINISH_GOODS")
                            // First purchase of a pack grants double gold
                            val makeMultiple: Int =
                                if (item.goodsId == "gold1000" || alreadyFinishBuys.contains(item.goodsId)) {
                                    1
                                } else {
                                    2
                                }

                            // For example, a first gold3000 purchase credits 3000 × 2 = 6000 gold,
                            // and any later gold3000 purchase credits 3000. "gold1000" is never
                            // doubled.
                            UserProxy.incrementGold(item.count * makeMultiple)
                            alreadyFinishBuys.add(item.goodsId)
                            // Persisting the id makes the next resetData, including after a
                            // restart, mark this pack as bought and hide its badge.
                            AppSetting.writeCollection(
                                "KEY_BUY_FINISH_GOODS",
                                alreadyFinishBuys
                            )
                            // Rebuilds the rows after 300 ms on the main handler, so this pack
                            // loses its bonus badge.
                            MainHandlerUtil.postDelayed({
                                resetData()
                            }, 300)
                            FixedToastUtil.showShort(com.ts.base.R.string.common_success)
                            sendStatusEvent(item.goodsId)
                        }
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * StoreItem entries are TYPE_REMOVE_ADS only when their id is "remove_ads". The watch-video
     * row and the gold packs are all TYPE_GOODS.
     */
    override fun getItemViewType(position: Int): Int {
        return if (goodsList[position] is Int) {
            goodsList[position] as Int
        } else {
            if ((goodsList[position] as StoreItem).goodsId == "remove_ads") {
                TYPE_REMOVE_ADS
            } else {
                TYPE_GOODS
            }
        }
    }

    override fun getItemCount(): Int {
        return goodsList.size
    }

    private fun sendClickEvent(goodsId: String) {
        val bundle = Bundle()
        bundle.putString(Analyze.KEY_PAGE, "purchase_page")
        bundle.putString(Analyze.KEY_FROM, from)
        bundle.putString(Analyze.KEY_ITEM, goodsId)
        Analyze.sendEvent(Analyze.PURCHASE_CLICK, bundle)
    }

    /**
     * Carries the same page, source and item as the click event, plus state "success". It is only
     * sent from purchase success callbacks, never after a rewarded video.
     */
    private fun sendStatusEvent(goodsId: String) {
        val bundle = Bundle()
        bundle.putString(Analyze.KEY_PAGE, "purchase_page")
        bundle.putString(Analyze.KEY_FROM, from)
        bundle.putString(Analyze.KEY_ITEM, goodsId)
        bundle.putString(Analyze.KEY_STATE, "success")
        Analyze.sendEvent(Analyze.PURCHASE_STATUS, bundle)
    }

    /**
     * Looks up the row's views once when the holder is created, so rebinding a recycled row reuses
     * them.
     */
    private inner class GoodsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val labelTV: TextView = itemView.findViewById(R.id.labelTV)
        val priceTV: TextView = itemView.findViewById(R.id.priceTV)
        val actionLL: ViewGroup = itemView.findViewById(R.id.actionLL)
        val goodsIV: ImageView = itemView.findViewById(R.id.goodsIV)
        val bonusIV: ImageView = itemView.findViewById(R.id.bonusIV)
        val iconIV: ImageView = itemView.findViewById(R.id.iconIV)
    }

    private inner class RemoveAdsHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

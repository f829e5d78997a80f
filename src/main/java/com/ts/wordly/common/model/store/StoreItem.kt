/*
 * Describes one store entry by goods id, price, purchase flag, count and resource ids; companion
 * constants name the goods ids the store uses.
 */
package com.ts.wordly.common.model.store

class StoreItem(var goodsId: String, var price:Float, var isBuy:Boolean, var count:Int = 0, var goodsResId:Int = 0, var bonusResId: Int = 0) {
    companion object {
        const val SKU_GOLD_1000 = "gold1000"
        const val SKU_GOLD_2000 = "gold2000"
        const val SKU_GOLD_3000 = "gold3000"
        const val SKU_GOLD_5000 = "gold5000"
        const val SKU_GOLD_12000 = "gold12000"
        const val SKU_GOLD_30000 = "gold30000"
        const val SKU_WATCH_VIDEO = "watchVideo"
        const val SKU_REMOVE_ADS = "remove_ads"
    }

    /**
     * True only when goodsId equals SKU_WATCH_VIDEO by exact, case-sensitive string equality.
     */
    fun isWatchVideo(): Boolean {
        if (goodsId == SKU_WATCH_VIDEO) {
            return true
        }

        return false
    }
}

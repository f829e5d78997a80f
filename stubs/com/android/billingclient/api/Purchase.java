/*
 * Stand-in for com.android.billingclient.api.Purchase. The billing client that has getProducts()
 * is not served, so it is not rebuilt here: this is only a purchase's list of product ids, which
 * is all the app reads.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private final List<String> products;

    public Purchase(List<String> products) {
        this.products = products;
    }

    /** The ids of the products bought in this purchase. */
    public List<String> getProducts() {
        return products;
    }
}

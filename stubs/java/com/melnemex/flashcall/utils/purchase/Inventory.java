// Stand-in for the in-app billing helper (no billing service here): the items found by an
// inventory query, by SKU.
package com.melnemex.flashcall.utils.purchase;

import java.util.Map;

public class Inventory {
  private final Map<String, SkuDetails> mSkuMap;
  private final Map<String, Purchase> mPurchaseMap;

  public Inventory(Map<String, SkuDetails> skuMap, Map<String, Purchase> purchaseMap) {
    mSkuMap = skuMap;
    mPurchaseMap = purchaseMap;
  }

  public SkuDetails getSkuDetails(String sku) {
    return mSkuMap.get(sku);
  }

  public Purchase getPurchase(String sku) {
    return mPurchaseMap.get(sku);
  }
}

// Stand-in for the in-app billing helper (no billing service here): an owned item. The stand-in
// helper never reports one.
package com.melnemex.flashcall.utils.purchase;

public class Purchase {
  private final String mSku;
  private final String mOriginalJson;
  private final String mSignature;

  public Purchase(String sku, String originalJson, String signature) {
    mSku = sku;
    mOriginalJson = originalJson;
    mSignature = signature;
  }

  public String getSku() {
    return mSku;
  }

  public String getOriginalJson() {
    return mOriginalJson;
  }

  public String getSignature() {
    return mSignature;
  }

  @Override
  public String toString() {
    return "PurchaseInfo:" + mOriginalJson;
  }
}

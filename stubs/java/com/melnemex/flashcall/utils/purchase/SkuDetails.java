// Stand-in for the in-app billing helper (no billing service here): the store listing of an item.
// The stand-in helper has no store to read one from.
package com.melnemex.flashcall.utils.purchase;

public class SkuDetails {
  private final String mPrice;
  private final long mPriceAmountMicros;
  private final String mPriceCurrencyCode;

  public SkuDetails(String price, long priceAmountMicros, String priceCurrencyCode) {
    mPrice = price;
    mPriceAmountMicros = priceAmountMicros;
    mPriceCurrencyCode = priceCurrencyCode;
  }

  public String getPrice() {
    return mPrice;
  }

  public long getPriceAmountMicros() {
    return mPriceAmountMicros;
  }

  public String getPriceCurrencyCode() {
    return mPriceCurrencyCode;
  }
}

// Stand-in for the in-app billing helper: there is no billing service here, so it answers
// unpaid. Setup succeeds, an inventory query finds nothing (no purchases, no store listings) and
// a purchase flow fails. Every answer arrives on the main looper.
package com.melnemex.flashcall.utils.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class IabHelper {
  public static final int BILLING_RESPONSE_RESULT_OK = 0;
  public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

  private final Handler mHandler = new Handler(Looper.getMainLooper());

  public IabHelper(Context ctx, String base64PublicKey) {}

  public void enableDebugLogging(boolean enable) {}

  public void startSetup(final OnIabSetupFinishedListener listener) {
    mHandler.post(
        () ->
            listener.onIabSetupFinished(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
  }

  public void queryInventoryAsync(
      boolean querySkuDetails,
      List<String> moreItemSkus,
      List<String> moreSubsSkus,
      final QueryInventoryFinishedListener listener)
      throws IabAsyncInProgressException {
    mHandler.post(
        () ->
            listener.onQueryInventoryFinished(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory(Collections.emptyMap(), Collections.emptyMap())));
  }

  public void queryInventoryAsync(QueryInventoryFinishedListener listener)
      throws IabAsyncInProgressException {
    queryInventoryAsync(false, null, null, listener);
  }

  public void launchSubscriptionPurchaseFlow(
      Activity act,
      String sku,
      int requestCode,
      final OnIabPurchaseFinishedListener listener,
      String extraData)
      throws IabAsyncInProgressException {
    mHandler.post(
        () ->
            listener.onIabPurchaseFinished(
                new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable."),
                null));
  }

  /** No purchase flow starts an activity here, so no result is ours. */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }

  public void disposeWhenFinished() {}

  public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
  }

  public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult result, Inventory inv);
  }

  public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase info);
  }

  /** Never thrown here: every answer is posted at once. */
  public static class IabAsyncInProgressException extends Exception {}
}

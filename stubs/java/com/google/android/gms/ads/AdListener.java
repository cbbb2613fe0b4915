// Stand-in for the Google Mobile Ads SDK: the callbacks of an ad that the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdLoaded() {}

  public void onAdFailedToLoad(int errorCode) {}

  public void onAdClicked() {}

  public void onAdClosed() {}
}

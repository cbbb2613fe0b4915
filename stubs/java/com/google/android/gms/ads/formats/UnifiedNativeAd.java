// Stand-in for the Google Mobile Ads SDK: the assets of a native ad. The stand-in loaders never
// fill one, so no instance is made outside tests.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
  public abstract String getHeadline();

  public abstract String getBody();

  public abstract String getCallToAction();

  public abstract NativeAd.Image getIcon();

  public abstract void destroy();

  public interface OnUnifiedNativeAdLoadedListener {
    void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
  }
}

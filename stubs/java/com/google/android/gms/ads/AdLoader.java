// Stand-in for the Google Mobile Ads SDK: a native ad loader that never fills. Each load answers
// onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main looper and is no longer loading by then.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {
  private final AdListener adListener;
  private boolean loading;

  private AdLoader(AdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd(AdRequest adRequest) {
    loadAds(adRequest, 1);
  }

  public void loadAds(AdRequest adRequest, int maxNumberOfAds) {
    loading = true;
    new Handler(Looper.getMainLooper())
        .post(
            () -> {
              loading = false;
              if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
              }
            });
  }

  public boolean isLoading() {
    return loading;
  }

  public static final class Builder {
    private AdListener adListener;

    public Builder(Context context, String adUnitId) {}

    /** No ad is ever filled, so the listener is never called. */
    public Builder forUnifiedNativeAd(
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onUnifiedNativeAdLoadedListener) {
      return this;
    }

    public Builder withNativeAdOptions(NativeAdOptions nativeAdOptions) {
      return this;
    }

    public Builder withAdListener(AdListener adListener) {
      this.adListener = adListener;
      return this;
    }

    public AdLoader build() {
      return new AdLoader(adListener);
    }
  }
}

// Stand-in for the Google Mobile Ads SDK: a rewarded video that always loads and, when shown,
// grants its reward and closes. All answers arrive on the main looper.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private RewardedVideoAdListener rewardedVideoAdListener;
  private boolean loaded;

  public RewardedVideoAdListener getRewardedVideoAdListener() {
    return rewardedVideoAdListener;
  }

  public void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
    this.rewardedVideoAdListener = rewardedVideoAdListener;
  }

  public void loadAd(String adUnitId, AdRequest adRequest) {
    handler.post(
        () -> {
          loaded = true;
          if (rewardedVideoAdListener != null) {
            rewardedVideoAdListener.onRewardedVideoAdLoaded();
          }
        });
  }

  /** Does nothing unless loaded, as the SDK does; a video is shown once. */
  public void show() {
    if (!loaded) {
      return;
    }
    loaded = false;
    handler.post(
        () -> {
          if (rewardedVideoAdListener != null) {
            rewardedVideoAdListener.onRewarded(new RewardItem() {});
            rewardedVideoAdListener.onRewardedVideoAdClosed();
          }
        });
  }
}

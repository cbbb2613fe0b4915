// Stand-in for the Google Mobile Ads SDK: the reward a rewarded video grants (the app reads
// nothing from it).
package com.google.android.gms.ads.reward;

public interface RewardItem {}

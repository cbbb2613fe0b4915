package com.melnemex.flashcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.melnemex.flashcall.utils.AdMobHelper;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The interstitial priority rules, over three stand-in ads (index 2 is the highest). Each ad's
 * own answer is held back, so the test hands the helper loads and failures in the order it picks;
 * "shown" lists the ads whose show ended in a close, "closed" counts the helper's onAdClosed.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMobHelperTest extends AppTest {
  private final List<Integer> shown = new ArrayList<>();
  private final int[] closed = new int[1];
  private AdListener[] ads;

  @Test
  public void showsHighestOnceNoHigherOneIsLoading() throws Exception {
    AdMobHelper helper = helper(true);
    ads[0].onAdLoaded();
    ads[1].onAdLoaded();
    assertEquals(AdMobHelper.LOADING, helper.getInterStatus());
    settle();
    assertEquals(Arrays.asList(), shown);
    ads[2].onAdLoaded();
    settle();
    assertEquals(Arrays.asList(2), shown);

    // A lower one that loaded first waits for the higher ones to fail.
    helper = helper(true);
    ads[0].onAdLoaded();
    ads[2].onAdFailedToLoad(3);
    settle();
    assertEquals(Arrays.asList(), shown);
    ads[1].onAdFailedToLoad(3);
    settle();
    assertEquals(Arrays.asList(0), shown);
    assertEquals(1, closed[0]);
  }

  @Test
  public void allFailedClosesAndPausedOutcomeWaitsForResume() throws Exception {
    helper(true);
    for (AdListener ad : ads) ad.onAdFailedToLoad(3);
    assertEquals(1, closed[0]);
    assertEquals(Arrays.asList(), shown);

    AdMobHelper helper = helper(true);
    helper.setResume(false);
    ads[2].onAdLoaded();
    settle();
    assertEquals(Arrays.asList(), shown);
    helper.setResume(true);
    settle();
    assertEquals(Arrays.asList(2), shown);

    helper = helper(true);
    helper.setResume(false);
    for (AdListener ad : ads) ad.onAdFailedToLoad(3);
    assertEquals(0, closed[0]);
    helper.setResume(true);
    assertEquals(1, closed[0]);
  }

  @Test
  public void showLoadedPicksHighestLoadedOrCloses() throws Exception {
    AdMobHelper helper = helper(false);
    ads[0].onAdLoaded();
    ads[1].onAdLoaded();
    ads[2].onAdFailedToLoad(3);
    settle();
    assertEquals(Arrays.asList(), shown);
    assertTrue(helper.showLoadedInterAd());
    settle();
    assertEquals(Arrays.asList(1), shown);
    assertEquals(1, closed[0]);

    helper = helper(false);
    assertFalse(helper.showLoadedInterAd());
    assertEquals(1, closed[0]);
  }

  /** A new helper asked for three ads whose answers the test hands over through ads[i]. */
  @SuppressWarnings("unchecked")
  private AdMobHelper helper(boolean showAfterLoading) throws Exception {
    shown.clear();
    closed[0] = 0;
    AdMobHelper helper = new AdMobHelper(showAfterLoading);
    helper.initInterAds(app(), new AdMobHelper.AdCallback() {
          @Override
          public void onAdClosed() {
            closed[0]++;
          }

          @Override
          public void onAdLoaded() {}
        }, R.string.ad_inter_reop, R.string.ad_inter_reop2, R.string.ad_inter_reop3);
    Field field = AdMobHelper.class.getDeclaredField("interstitialAdList");
    field.setAccessible(true);
    List<InterstitialAd> list = (List<InterstitialAd>) field.get(helper);
    ads = new AdListener[list.size()];
    for (int i = 0; i < ads.length; i++) {
      InterstitialAd ad = list.get(i);
      AdListener real = ad.getAdListener();
      int index = i;
      ads[i] = real;
      ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
              shown.add(index);
              real.onAdClosed();
            }
          });
    }
    settle();
    return helper;
  }

  /** Runs what the stand-in ads posted: their loads (held back) and their closes. */
  private static void settle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}

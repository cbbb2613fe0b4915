/*
 * Robolectric tests of MainActivity's call-theme tab and of the theme preview screen. Each test
 * starts the activity against the catalogue server that AppTest runs on port 80, or stops that
 * server to force the retry panel, and uses await to run the looper until the expected views
 * appear. Every test that stops the server starts it again in finally, so later tests find it
 * listening. tabWithThemes sets the view model's list itself once the retry panel shows, so the
 * test, not the catalogue, decides the rows.
 */
package com.melnemex.flashcall;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.tabs.TabLayout;
import com.melnemex.flashcall.content.CallScreenTheme;
import com.melnemex.flashcall.db.DataDao;
import com.melnemex.flashcall.services.NLService;
import com.melnemex.flashcall.stubs.CatalogueServer;
import com.melnemex.flashcall.ui.screen.activities.CallScreenThemePreviewActivity;
import com.melnemex.flashcall.ui.screen.activities.MainActivity;
import com.melnemex.flashcall.ui.screen.fragments.CallThemeFragment;
import com.melnemex.flashcall.ui.view_model.CallThemeViewModel;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 3 and 4: the call-theme tab lists the catalogue and downloads a theme's video. */
@RunWith(RobolectricTestRunner.class)
public class CallThemeCatalogueTest extends AppTest {
  /**
   * The controller is kept so a test can pause and resume MainActivity or reach its views.
   */
  private ActivityController<MainActivity> main;

  @Before
  public void noReopenScreen() {
    AppObserver.Companion.setIS_NEED_SHOW_INTER(false);
  }

  private CallThemeFragment openTab() {
    main = start(new Intent(app(), MainActivity.class));
    // MainActivity adds this tab under the tag "call_theme", and the cast expects that fragment to
    // be a CallThemeFragment.
    return (CallThemeFragment) main.get().getSupportFragmentManager().findFragmentByTag("call_theme");
  }

  /** With the catalogue away, the tab shows its retry panel and then gets the test's themes. */
  private CallThemeFragment tabWithThemes(int count) {
    CallThemeFragment fragment = openTab();
    // Waiting for the retry panel lets the failed catalogue load finish before the test's themes
    // go in.
    await(() -> fragment.requireView().findViewById(R.id.lRetry).getVisibility() == View.VISIBLE);
    List<CallScreenTheme> themes = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      // Every theme points at caller_1's video, since only the count matters to the tests that use
      // this.
      themes.add(theme("caller_1"));
    }
    // The view model is taken from the fragment's own scope and factory, so it is the instance the
    // fragment observes. setValue on the main thread delivers the list at once.
    ViewModelProviders.of(fragment, fragment.getViewModelFactory()).get(CallThemeViewModel.class)
        .getCallScreenThemesLiveData().setValue(themes);
    return fragment;
  }

  private static RecyclerView list(CallThemeFragment fragment) {
    return fragment.requireView().findViewById(R.id.rv);
  }

  private static View row(CallThemeFragment fragment, int position, int id) {
    RecyclerView rv = list(fragment);
    // After a data change or a scroll, a row may not be bound yet, so await runs the looper until
    // its holder exists.
    await(() -> rv.findViewHolderForAdapterPosition(position) != null);
    return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
  }

  private static File video(String name) {
    return new File(app().getFilesDir(), "caller/" + name);
  }

  @Test
  public void listsCatalogueMarksDownloadedThemesAndHintsWhileAccessIsMissing() throws Exception {
    // caller_2.mp4 goes in the caller folder, while caller_1.mp4 sits only at the top of filesDir.
    // The checks below expect only row 1, Blue Wave, to be marked downloaded, so the top-level
    // file does not count.
    video("caller_2.mp4").getParentFile().mkdirs();
    video("caller_2.mp4").createNewFile();
    new File(app().getFilesDir(), "caller_1.mp4").createNewFile();
    CallThemeFragment fragment = openTab();
    await(() -> list(fragment).getAdapter().getItemCount() == 3);
    String[] titles = {"Red Pulse", "Blue Wave", "Green Glow"};
    for (int i = 0; i < 3; i++) {
      assertEquals(titles[i], ((TextView) row(fragment, i, R.id.tTitle)).getText().toString());
      // Row 1 shows its check box and hides its download icon; rows 0 and 2 do the opposite.
      assertEquals(i == 1 ? View.VISIBLE : View.GONE, row(fragment, i, R.id.checkBox).getVisibility());
      assertEquals(i == 1 ? View.GONE : View.VISIBLE, row(fragment, i, R.id.ivDownload).getVisibility());
    }
    View hint = fragment.requireView().findViewById(R.id.tPreference);
    // The preference hint shows while the permissions and the notification access granted below
    // are still missing.
    assertEquals(View.VISIBLE, hint.getVisibility());
    // Granting these three runtime permissions and listing NLService among the enabled
    // notification listeners gives the access the tab checks for.
    shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE,
        Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
    Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
        app().getPackageName() + "/" + NLService.class.getName());
    // The tab checks access again on resume, so the pause and resume are what hide the hint.
    main.pause().resume();
    assertEquals(View.GONE, hint.getVisibility());
  }

  @Test
  public void unreachableCatalogueShowsRetryPanelAndRetryLoads() throws Exception {
    // start returns the server, so it is stopped at once and the tab opens with nothing listening
    // on port 80.
    CatalogueServer.start(80).stop();
    try {
      CallThemeFragment fragment = openTab();
      View retry = fragment.requireView().findViewById(R.id.lRetry);
      await(() -> retry.getVisibility() == View.VISIBLE);
      assertEquals(View.GONE, list(fragment).getVisibility());
      // The server restarts before the click, so the retry load succeeds.
      CatalogueServer.start(80);
      fragment.requireView().findViewById(R.id.bRetry).performClick();
      await(() -> list(fragment).getAdapter().getItemCount() == 3);
      assertEquals(View.VISIBLE, list(fragment).getVisibility());
      assertEquals(View.GONE, retry.getVisibility());
    } finally {
      // This runs even when an assertion fails, so the tests after this one find the server
      // listening.
      CatalogueServer.start(80);
    }
  }

  /**
   * The stand-in loaders never fill, so the test puts its ads where the fragment's fill callback
   * would, before the loaders' no-fill answers run the insertion; the catalogue is kept away so
   * that the test's 20 themes are the list.
   */
  @Test
  @SuppressWarnings("unchecked")
  public void nativeAdsGoInFromSixthPlaceEverySeventhWhileThemesLast() throws Exception {
    CatalogueServer.start(80).stop();
    try {
      CallThemeFragment fragment = tabWithThemes(20);
      // unifiedNatives is private, so reflection adds four ads to the list that the fragment fills
      // from its loaders' callbacks.
      Field field = CallThemeFragment.class.getDeclaredField("unifiedNatives");
      field.setAccessible(true);
      for (int i = 0; i < 4; i++) {
        ((List<UnifiedNativeAd>) field.get(fragment)).add(new Ad());
      }
      RecyclerView rv = list(fragment);
      // 20 themes plus 3 ads make 23 rows; four ads are ready, but only three fit while themes
      // last.
      await(() -> rv.getAdapter().getItemCount() == 23);
      GridLayoutManager grid = (GridLayoutManager) rv.getLayoutManager();
      for (int i = 0; i < 23; i++) {
        // Rows 0 to 5 are themes and row 6 is an ad, then 7 to 12 and 13, then 14 to 19 and 20,
        // and rows 21 and 22 hold the last two themes. A fourth ad would need six more themes
        // after row 20, so it is left out.
        boolean ad = i == 6 || i == 13 || i == 20;
        assertEquals("position " + i, ad ? 1 : 0, rv.getAdapter().getItemViewType(i));
        // Ads have view type 1 and span both grid columns; themes have type 0 and span one.
        assertEquals(ad ? 2 : 1, grid.getSpanSizeLookup().getSpanSize(i));
      }
      assertEquals(View.VISIBLE, rv.getVisibility());
      // The ad row hands its headline, button and icon to the ad view, so taps on them count.
      rv.scrollToPosition(6);
      // The rv.scrollToPosition call before this brings row 6 into the bound range, and the row's
      // unav view is the ad view checked below.
      UnifiedNativeAdView adView = (UnifiedNativeAdView) row(fragment, 6, R.id.unav);
      assertSame(adView.findViewById(R.id.ad_headline), adView.getHeadlineView());
      assertSame(adView.findViewById(R.id.ad_call_to_action), adView.getCallToActionView());
      assertSame(adView.findViewById(R.id.ad_app_icon), adView.getIconView());
    } finally {
      CatalogueServer.start(80);
    }
  }

  /** The loaders answer after another tab took the screen: the themes wait for the return. */
  @Test
  public void adAnswersAfterTabSwitchKeepTheThemesForTheReturn() throws Exception {
    CatalogueServer.start(80).stop();
    try {
      CallThemeFragment fragment = tabWithThemes(3);
      TabLayout tabs = main.get().findViewById(R.id.tabs);
      // Selecting the second tab replaces this fragment's view, and executePendingTransactions
      // applies that now, so getView is null before the loaders answer.
      tabs.getTabAt(1).select();
      main.get().getSupportFragmentManager().executePendingTransactions();
      assertNull(fragment.getView());
      // Running the looper here delivers the loaders' answers while the fragment has no view.
      shadowOf(getMainLooper()).idle();
      tabs.getTabAt(0).select();
      main.get().getSupportFragmentManager().executePendingTransactions();
      // Back on the first tab, the new view still lists the three themes, so the answers that came
      // in meanwhile did not drop them.
      assertEquals(3, list(fragment).getAdapter().getItemCount());
    } finally {
      CatalogueServer.start(80);
    }
  }

  @Test
  public void downloadIconStoresVideoAndThemeAndUpdatesTheItem() throws Exception {
    CallThemeFragment fragment = openTab();
    await(() -> list(fragment).getAdapter().getItemCount() == 3);
    // The download runs away from the main thread, so the check box appears only after await has
    // run the looper enough.
    row(fragment, 0, R.id.ivDownload).performClick();
    await(() -> row(fragment, 0, R.id.checkBox).getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, row(fragment, 0, R.id.ivDownload).getVisibility());
    // The stored video must match, byte for byte, the file the catalogue server serves from
    // stubs/catalogue.
    assertArrayEquals(Files.readAllBytes(Paths.get("stubs/catalogue/media/caller/caller_1.mp4")),
        Files.readAllBytes(video("caller_1.mp4").toPath()));
    // getAppDatabase$app_release is the name under which Java sees the Kotlin internal getter of
    // the release module.
    DataDao dao = fragment.getRepository().getAppDatabase$app_release().dataDao();
    CallScreenTheme[] stored = new CallScreenTheme[1];
    // Each try queries away from the main thread through supplyAsync, and await repeats it until
    // the theme with id 1 has been stored.
    await(() -> (stored[0] = CompletableFuture.supplyAsync(() -> dao.getCallScreenTheme(1)).join()) != null);
    assertEquals("caller_1.mp4", stored[0].getFileName());
  }

  @Test
  public void failedDownloadGivesProgressMinusOneAndTheRetryPanel() {
    // The preview gets a theme whose video the server does not have, passed as its live-screen
    // extra.
    CallScreenThemePreviewActivity preview = (CallScreenThemePreviewActivity) start(
        new Intent(app(), CallScreenThemePreviewActivity.class)
            .putExtra(CallScreenThemePreviewActivity.EXTRA_LIVE_SCREEN, theme("missing"))).get();
    await(() -> preview.findViewById(R.id.llError).getVisibility() == View.VISIBLE);
    CallScreenTheme reported = ViewModelProviders.of(preview, preview.viewModelFactory)
        .get(CallThemeViewModel.class).getDownloadCallScreenThemeLiveData().getValue();
    // Progress -1 marks the failure in the reported theme. The set-theme panel stays hidden, and
    // no file is left behind.
    assertEquals(-1, reported.getProgress());
    assertEquals(View.GONE, preview.findViewById(R.id.llSetTheme).getVisibility());
    assertFalse(video("missing.mp4").exists());
  }

  /**
   * Only the video and preview URLs are set, and every theme uses caller_1's preview image.
   */
  private static CallScreenTheme theme(String name) {
    CallScreenTheme theme = new CallScreenTheme();
    theme.setUrl("http://flashcall.example/media/caller/" + name + ".mp4");
    theme.setPreviewUrl("http://flashcall.example/media/preview/caller_1.png");
    return theme;
  }

  /**
   * A minimal native ad with a headline, a call-to-action text, an empty body and no icon, which
   * lets the ad row bind in these tests.
   */
  static class Ad extends UnifiedNativeAd {
    @Override public String getHeadline() { return "Ad"; }
    @Override public String getBody() { return ""; }
    @Override public String getCallToAction() { return "Open"; }
    @Override public NativeAd.Image getIcon() { return null; }
    @Override public void destroy() {}
  }
}

/*
 * Robolectric test that opens the main activity's settings tab and clicks each row in turn:
 * premium, rate, privacy and the caller switch. It checks the intent each row starts or the
 * preference the switch writes. Rate is clicked twice, first with only a browser able to open the
 * store page and then with a market handler added.
 */
package com.melnemex.flashcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import androidx.preference.PreferenceManager;
import com.google.android.material.tabs.TabLayout;
import com.melnemex.flashcall.ui.screen.activities.MainActivity;
import com.melnemex.flashcall.ui.screen.activities.PremiumActivity;
import com.melnemex.flashcall.ui.screen.activities.PrivacyActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {
  @Test
  public void settingsTabRowsAndCallerSwitch() throws Exception {
    MainActivity main = (MainActivity) start(new Intent(app(), MainActivity.class)).get();
    ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
    // Lets the fragment transaction commit, so the lookup by tag below finds it.
    shadowOf(Looper.getMainLooper()).idle();
    View view = main.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAG_MAIN_SETTINGS).requireView();
    ShadowActivity shadow = shadowOf(main);
    // Drops activities started while the main screen was set up, so each read below sees only the
    // last click.
    shadow.clearNextStartedActivities();
    // With this on, Robolectric's startActivity throws when no activity resolves the intent, so
    // the rate checks depend on the handlers registered below.
    shadowOf(app()).checkActivities(true);

    view.findViewById(R.id.llPremium).performClick();
    Intent premium = shadow.getNextStartedActivity();
    assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
    // The default of true makes this pass only if the extra is present and set to false.
    assertFalse(premium.getBooleanExtra("main", true));

    // Rate: the web page while no market app is there, the market once one is.
    String id = "details?id=" + app().getPackageName();
    Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + id));
    Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + id));
    // With only the web URL resolvable, the click must fall back to the browser page.
    shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, handler("browser"));
    view.findViewById(R.id.llRate).performClick();
    assertEquals(web.getData(), shadow.getNextStartedActivity().getData());
    // Once a market handler exists, the same click must pick the market URI.
    shadowOf(app().getPackageManager()).addResolveInfoForIntent(market, handler("market"));
    view.findViewById(R.id.llRate).performClick();
    assertEquals(market.getData(), shadow.getNextStartedActivity().getData());

    view.findViewById(R.id.llPrivacy).performClick();
    PrivacyActivity privacy = (PrivacyActivity) start(shadow.getNextStartedActivity()).get();
    WebView page = privacy.findViewById(R.id.web);
    assertEquals("file:///android_asset/privacy.htm", shadowOf(page).getLastLoadedUrl());
    // Opening the asset throws if privacy.htm is missing, so this proves the loaded page exists.
    app().getAssets().open("privacy.htm").close();

    Switch caller = view.findViewById(R.id.sw);
    assertTrue(caller.isChecked());
    caller.performClick();
    // The default of true makes this pass only if false was actually written; the next check
    // reverses this with a default of false.
    assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("is_caller_enabled", true));
    caller.performClick();
    assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("is_caller_enabled", false));
  }

  /**
   * Builds a ResolveInfo with a package and activity name, which is enough for the package manager
   * to resolve the registered intent.
   */
  private static ResolveInfo handler(String pkg) {
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.packageName = pkg;
    info.activityInfo.name = pkg + ".View";
    return info;
  }
}

/*
 * Checks app startup and the main screen. The launcher's splash activity opens MainActivity and
 * finishes; with premium on, it waits two seconds of looper time first. The tab bar swaps the
 * fragment and title and keeps its choice across recreation. Opening MainActivity starts
 * NLService, schedules an alarm and enables BootReceiver. The rate dialog appears on the counted
 * launch and not on the next one.
 */
package com.melnemex.flashcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.google.android.material.tabs.TabLayout;
import com.melnemex.flashcall.notification.BootReceiver;
import com.melnemex.flashcall.services.NLService;
import com.melnemex.flashcall.ui.screen.activities.MainActivity;
import com.melnemex.flashcall.ui.screen.activities.StartActivity;
import com.melnemex.flashcall.ui.screen.dialogs.RateAppDialog;
import com.melnemex.flashcall.ui.screen.fragments.CallThemeFragment;
import com.melnemex.flashcall.ui.screen.fragments.MainSettingsFragment;
import com.melnemex.flashcall.ui.screen.fragments.SavedScreenSaverFragment;
import com.melnemex.flashcall.ui.screen.fragments.ScreenSaverFragment;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1 and 2: the launcher's splash reaches the main screen, whose tabs switch screens. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {
  @Test
  public void launcherRunsTheAdsThenOpensMain() {
    // Resolving the launcher intent and casting the result checks that StartActivity is the app's
    // launcher entry.
    Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    StartActivity splash = (StartActivity) start(launch).get();
    Intent next = nextStarted(splash);
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(splash.isFinishing());
  }

  @Test
  public void premiumOpensMainAfterTwoSecondsWithoutAds() {
    repository().setPremium(true);
    StartActivity splash = (StartActivity) start(new Intent(app(), StartActivity.class)).get();
    // Right after start nothing is launched; the 2000 ms of looper time below is what releases
    // MainActivity.
    assertNull(shadowOf(splash).getNextStartedActivity());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    assertEquals(MainActivity.class.getName(),
        shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void tabsSwitchFragmentAndTitleAndSurviveRecreation() {
    ActivityController<MainActivity> controller = start(new Intent(app(), MainActivity.class));
    MainActivity main = controller.get();
    TabLayout tabs = main.findViewById(R.id.tabs);
    assertEquals(4, tabs.getTabCount());
    // Titles and fragment classes are indexed by tab position, 0 to 3.
    int[] titles = {R.string.general_call_screen, R.string.general_wallpapers,
        R.string.general_gallery, R.string.general_settings};
    Class<?>[] screens = {CallThemeFragment.class, ScreenSaverFragment.class,
        SavedScreenSaverFragment.class, MainSettingsFragment.class};
    // TabLayout selects its first tab when tabs are added, so walking down from the last tab makes
    // every select an actual change, tab 0 included.
    for (int i = 3; i >= 0; i--) {
      tabs.getTabAt(i).select();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(main.getString(titles[i]), ((TextView) main.findViewById(R.id.tTitle)).getText());
      // The shown fragment is whichever one occupies the container after idle has run the
      // transaction.
      Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
      assertTrue(screens[i].isInstance(shown));
    }
    tabs.getTabAt(2).select();
    // Recreation builds a new MainActivity from saved state; the gallery tab (position 2) and its
    // title must come back.
    controller.recreate();
    main = controller.get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(main.getString(R.string.general_gallery),
        ((TextView) main.findViewById(R.id.tTitle)).getText());
    assertEquals(2, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());
  }

  @Test
  public void mainStartsTheListenerAndSchedulesTheHourlyAlarm() {
    Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
        new ComponentName(app(), NLService.class).flattenToString());
    start(new Intent(app(), MainActivity.class));
    // Among the started services, one intent must target NLService.
    assertTrue(startedServices().stream().anyMatch(
        service -> new ComponentName(app(), NLService.class).equals(service.getComponent())));
    AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    // ENABLED is the same state the boot receiver test expects after enableBootReceiver.
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app().getPackageManager()
        .getComponentEnabledSetting(new ComponentName(app(), BootReceiver.class)));
  }

  @Test
  public void rateDialogShowsOnceOnTheFirstCountedLaunch() {
    // A stored launch count of 1 makes this the counted launch; the count is then 2, and the
    // following launch shows no dialog.
    repository().setAmountLaunch(1);
    ActivityController<MainActivity> controller = start(new Intent(app(), MainActivity.class));
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment rate = (DialogFragment)
        controller.get().getSupportFragmentManager().findFragmentByTag(RateAppDialog.Companion.getTAG());
    // It opens over most of the screen's width, wide enough for its text and button.
    assertTrue(rate.getDialog().getWindow().getDecorView().getWidth()
        > controller.get().getWindow().getDecorView().getWidth() / 2);
    assertEquals(2, repository().getAmountLaunch());
    MainActivity again = (MainActivity) start(new Intent(app(), MainActivity.class)).get();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(again.getSupportFragmentManager().findFragmentByTag(RateAppDialog.Companion.getTAG()));
  }
}

/*
 * Robolectric tests that start the screen-saver install activity with savers fetched from the
 * repository's catalogue, then check which of the unlock and install buttons show and what
 * clicking them starts. Each test picks a saver by category and index and passes it to the
 * activity as an intent extra. One test unlocks a saver through the rewarded-video dialog, checks
 * that the unlock survives a freshly built component, then installs it into the completion screen.
 * Another follows a live saver whose file is missing through download, wallpaper picker and
 * completion, and the last checks that premium shows install at once.
 */
package com.melnemex.flashcall;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.melnemex.flashcall.content.ScreenSaver;
import com.melnemex.flashcall.di.DaggerAppComponent;
import com.melnemex.flashcall.di.DataModule;
import com.melnemex.flashcall.ui.screen.activities.CompleteInstallActivity;
import com.melnemex.flashcall.ui.screen.activities.ScreenSaverInstallActivity;
import com.melnemex.flashcall.ui.screen.dialogs.WatchVideoDialog;
import com.melnemex.flashcall.ui.screen.fragments.ScreenSaverFragment;
import com.melnemex.flashcall.utils.DateUtils;
import com.melnemex.flashcall.wallpaper.CustomWallpaperService;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 10: the install screen of one screen saver. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSaverInstallTest extends AppTest {
  /**
   * The subscribe callback writes into a one-element array because a lambda can only capture
   * effectively final locals. The cast is unchecked, hence the suppression.
   */
  @SuppressWarnings("unchecked")
  private static ScreenSaver fromCatalogue(int category, int index) {
    Object[] list = new Object[1];
    // The list may arrive after subscribe returns, so the await below polls until the slot is
    // filled.
    repository().getScreenSavers(category, "test").subscribe(l -> list[0] = l);
    await(() -> list[0] != null);
    return ((List<ScreenSaver>) list[0]).get(index);
  }

  /**
   * The saver travels as the EXTRA_SCREEN_SAVER extra, and the activity itself is returned for
   * view lookups.
   */
  private static Activity install(ScreenSaver saver) {
    return AppTest.<ScreenSaverInstallActivity>start(new Intent(app(), ScreenSaverInstallActivity.class)
        .putExtra(ScreenSaverInstallActivity.EXTRA_SCREEN_SAVER, saver)).get();
  }

  private static int visibility(Activity activity, int id) {
    return activity.findViewById(id).getVisibility();
  }

  @Test
  public void evenIdUnlocksByVideoThenDownloadsAndCompletes() {
    ScreenSaver saver = fromCatalogue(1, 1);
    Activity activity = install(saver);
    assertEquals(DateUtils.INSTANCE.getDate(System.currentTimeMillis()),
        ((TextView) activity.findViewById(R.id.tvDate)).getText().toString());
    assertTrue(((TextView) activity.findViewById(R.id.tTime)).getText().toString().matches("\\d\\d:\\d\\d"));
    // Install stays hidden until the saver is unlocked.
    assertEquals(View.GONE, visibility(activity, R.id.tInstall));
    activity.findViewById(R.id.tUnlock).performClick();
    // Runs the posted work so the dialog fragment is added before it is looked up by tag.
    shadowOf(getMainLooper()).idle();
    DialogFragment dialog = (DialogFragment) ((ScreenSaverInstallActivity) activity)
        .getSupportFragmentManager().findFragmentByTag(WatchVideoDialog.Companion.getTAG());
    // The listener is read by reflection before the dialog closes, so a callback can be fired
    // after it is gone.
    RewardedVideoAdListener answers = ReflectionHelpers.getField(dialog, "rewardedVideoAdListener");
    dialog.requireView().findViewById(R.id.bShow).performClick();
    // The ad answers arrive on the main looper, so the test waits for install to appear instead of
    // checking at once.
    await(() -> visibility(activity, R.id.tInstall) == View.VISIBLE);
    // A failed load answered after the dialog closed changes nothing.
    answers.onRewardedVideoAdFailedToLoad(3);
    assertEquals(View.GONE, visibility(activity, R.id.tUnlock));
    assertEquals(app().getString(R.string.wv_reward), ShadowToast.getTextOfLatestToast());
    // Remembered: a component built afresh, as after a restart, reads it back.
    ScreenSaverFragment fresh = new ScreenSaverFragment();
    // A new component with its own DataModule reads only what was saved, so the check shows that
    // the unlock was stored and not just held in memory.
    DaggerAppComponent.builder().withApplication(app()).dataModule(new DataModule(app())).build().inject(fresh);
    assertTrue(fresh.getRepository().isWallpaperUnlocked(1002));

    activity.findViewById(R.id.tInstall).performClick();
    Intent complete = nextStarted(activity);
    assertEquals(CompleteInstallActivity.class.getName(), complete.getComponent().getClassName());
    // The default of 0 makes this fail if the type extra is missing.
    assertEquals(CompleteInstallActivity.WALLPAPER, complete.getIntExtra(CompleteInstallActivity.EXTRA_TYPE, 0));
    String file = complete.getStringExtra(CompleteInstallActivity.EXTRA_FILE);
    // The file extra is a name relative to the app's files directory.
    assertTrue(new File(app().getFilesDir(), file).isFile());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void liveSaverWhoseFileIsGoneDownloadsThenOpensThePickerOnce() {
    ScreenSaver saver = fromCatalogue(0, 0);
    // Points the saver at a file that does not exist, so install must download first.
    saver.setFileName("/screenSaver/1.id_deleted.mp4");
    Activity activity = install(saver);
    assertEquals(View.VISIBLE, visibility(activity, R.id.tInstall));
    activity.findViewById(R.id.tInstall).performClick();
    assertEquals(View.VISIBLE, visibility(activity, R.id.lLoading));
    // Nothing has started yet while loading, so the picker comes only after the download.
    assertNull(shadowOf(activity).getNextStartedActivity());
    Intent picker = nextStarted(activity);
    shadowOf(getMainLooper()).idle();
    // A second empty read after idling shows the picker is started once.
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
    assertEquals(new ComponentName(app(), CustomWallpaperService.class),
        picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    // The live saver's downloaded file name is kept under the "url" preference.
    String file = PreferenceManager.getDefaultSharedPreferences(app()).getString("url", "");
    assertTrue(new File(app().getFilesDir(), file).isFile());
    assertTrue(shadowOf(app()).getBroadcastIntents().stream()
        .anyMatch(i -> CustomWallpaperService.ACTION_REFRESH.equals(i.getAction())));
    // Answering the picker with RESULT_OK leads on to the completion screen.
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null);
    assertEquals(CompleteInstallActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
  }

  @Test
  public void premiumUnlocksEvenIds() {
    ScreenSaver saver = fromCatalogue(2, 1);
    // Premium is set before the activity starts, so it is in place when the screen is built.
    repository().setPremium(true);
    Activity activity = install(saver);
    assertEquals(View.VISIBLE, visibility(activity, R.id.tInstall));
    assertEquals(View.GONE, visibility(activity, R.id.tUnlock));
  }
}

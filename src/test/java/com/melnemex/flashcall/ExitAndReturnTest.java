package com.melnemex.flashcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import com.melnemex.flashcall.ui.screen.activities.CloseAppActivity;
import com.melnemex.flashcall.ui.screen.activities.MainActivity;
import com.melnemex.flashcall.ui.screen.activities.ReopenAppActivity;
import com.melnemex.flashcall.ui.screen.dialogs.ExitAppDialog;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExitAndReturnTest extends AppTest {
  @Test
  public void backAsksThenExitShowsAdAndCloseScreen() {
    Intent close = exit();
    Activity closeScreen = start(close).get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
    assertFalse(closeScreen.isFinishing());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertTrue(closeScreen.isFinishing());

    // A paid user loads no interstitial and leaves the same way.
    repository().setPremium(true);
    exit();
  }

  /** Back on a new main screen, then Exit in its dialog: the close screen opens and main ends. */
  private static Intent exit() {
    MainActivity main = (MainActivity) start(new Intent(app(), MainActivity.class)).get();
    shadowOf(main).clearNextStartedActivities();
    main.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment dialog =
        (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(ExitAppDialog.Companion.getTAG());
    assertTrue(dialog.getDialog().isShowing());
    assertTrue(dialog.getDialog().getWindow().getDecorView().getWidth()
        > main.getWindow().getDecorView().getWidth() / 2);
    // The native slot stays hidden: no native ad fills here.
    assertEquals(View.GONE, dialog.requireView().findViewById(R.id.rAd).getVisibility());
    dialog.requireView().findViewById(R.id.bExit).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // A native ad that arrives after the dialog closed is dropped.
    ((ExitAppDialog) dialog).onNativeLoaded(new CallThemeCatalogueTest.Ad());
    Intent close = nextStarted(main);
    assertTrue(main.isFinishing());
    assertEquals(CloseAppActivity.class.getName(), close.getComponent().getClassName());
    return close;
  }

  @Test
  public void returnFromBackgroundOpensReopenScreenUnlessPremium() {
    ActivityController<MainActivity> controller =
        Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
    MainActivity main = controller.get();
    shadowOf(main).clearNextStartedActivities();
    toBackgroundAndBack(controller);
    Intent reopen = shadowOf(main).getNextStartedActivity();
    assertEquals(ReopenAppActivity.class.getName(), reopen.getComponent().getClassName());
    // The reopen screen shows its interstitial; the stand-in closes it at once, and so the screen.
    ActivityController<ReopenAppActivity> reopenScreen =
        Robolectric.buildActivity(ReopenAppActivity.class, reopen).setup();
    await(reopenScreen.get()::isFinishing);
    reopenScreen.pause().stop().destroy();
    assertFalse(AppObserver.Companion.getIS_NEED_SHOW_INTER());

    // A paid user gets none, also on a main screen that is created anew, as the hourly
    // notification opens it.
    main.getRepository().setPremium(true);
    toBackgroundAndBack(controller);
    assertNull(shadowOf(main).getNextStartedActivity());
    controller.pause().stop();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    MainActivity paid = (MainActivity) start(new Intent(app(), MainActivity.class)).get();
    assertNull(shadowOf(paid).getNextStartedActivity());
    assertFalse(AppObserver.Companion.getIS_NEED_SHOW_INTER());
  }

  /** Stops the app's only activity, lets ProcessLifecycleOwner send ON_STOP, and returns. */
  private static void toBackgroundAndBack(ActivityController<MainActivity> controller) {
    controller.pause().stop();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    assertTrue(AppObserver.Companion.getIS_NEED_SHOW_INTER());
    controller.restart().start().resume();
  }
}

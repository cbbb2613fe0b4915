/*
 * Checks the premium screen and its daily check. The no-ads icon on MainActivity opens
 * PremiumActivity. Its week and year buttons show progress, then bring back the content and close
 * button, and premium stays off while the store reports no paid subscription. Starting
 * MainActivity opens PremiumActivity with main=true when the stored last_premium_update is more
 * than a day old or later than now.
 */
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
import android.widget.TextView;
import com.melnemex.flashcall.repository.Repository;
import com.melnemex.flashcall.ui.screen.activities.MainActivity;
import com.melnemex.flashcall.ui.screen.activities.PremiumActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest extends AppTest {
  /**
   * One hour in milliseconds; the daily window is probed at 23 and 25 hours, either side of 24.
   */
  private static final long HOUR = 3600000;

  @Test
  public void subscribingWithUnpaidStoreKeepsPremiumOff() {
    MainActivity main = (MainActivity) start(new Intent(app(), MainActivity.class)).get();
    // Clears launches made while MainActivity started, such as the daily check, so the next one
    // comes from the tap.
    shadowOf(main).clearNextStartedActivities();
    main.findViewById(R.id.ivNoAd).performClick();
    Activity premium = start(shadowOf(main).getNextStartedActivity()).get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, premium.findViewById(R.id.lContent).getVisibility());
    // The store lists no prices: the screen keeps its own texts.
    assertEquals(app().getString(R.string.premium_week), text(premium, R.id.tWeekPrice));
    assertEquals(app().getString(R.string.premium_year), text(premium, R.id.tYearPrice));
    assertEquals(app().getString(R.string.premium_desc), text(premium, R.id.tDesc));
    for (int button : new int[] {R.id.bSubWeek, R.id.bSubYear}) {
      premium.findViewById(button).performClick();
      // Progress shows at once on click; the store's answer is handled only when the looper idles.
      assertEquals(View.VISIBLE, premium.findViewById(R.id.lProgressBar).getVisibility());
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(View.VISIBLE, premium.findViewById(R.id.lContent).getVisibility());
      assertEquals(View.GONE, premium.findViewById(R.id.lProgressBar).getVisibility());
      assertEquals(View.VISIBLE, premium.findViewById(R.id.ivClose).getVisibility());
      // Unpaid: after each button the screen stays open and premium remains false.
      assertFalse(premium.isFinishing());
      assertFalse(main.getRepository().isPremium());
    }
  }

  @Test
  public void dailyCheckOpensPremiumWhenSubscriptionIsDue() {
    Repository repository = repository();
    // Never checked: due; the check answers unpaid, closes itself and marks the time.
    MainActivity main = (MainActivity) start(new Intent(app(), MainActivity.class)).get();
    Intent check = shadowOf(main).getNextStartedActivity();
    // main=true marks the premium screen as the check launched from MainActivity.
    assertTrue(check.getBooleanExtra("main", false));
    Activity premium = start(check).get();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(premium.isFinishing());
    assertFalse(repository.isPremium());
    // -1 keeps the time that the check just stored, so nothing opens within the same day.
    assertFalse(dailyCheckOpensPremium(repository, -1));
    long now = System.currentTimeMillis();
    // 25 h ago is past a day and 1 h in the future also counts as due, while 23 h ago is still
    // within the day.
    assertTrue(dailyCheckOpensPremium(repository, now - 25 * HOUR));
    assertTrue(dailyCheckOpensPremium(repository, now + HOUR));
    assertFalse(dailyCheckOpensPremium(repository, now - 23 * HOUR));
  }

  /** Starts MainActivity after the last subscription update at the given time (-1: keep it). */
  private boolean dailyCheckOpensPremium(Repository repository, long lastUpdate) {
    // apply updates the in-memory preferences at once, before the MainActivity started next reads
    // them.
    if (lastUpdate != -1) repository.getSecureSp().edit().putLong("last_premium_update", lastUpdate).apply();
    MainActivity main = (MainActivity) start(new Intent(app(), MainActivity.class)).get();
    Intent next = shadowOf(main).getNextStartedActivity();
    // MainActivity may start at most one activity here.
    assertNull(shadowOf(main).getNextStartedActivity());
    if (next == null) return false;
    assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getBooleanExtra("main", false));
    return true;
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}

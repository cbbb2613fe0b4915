/*
 * Tests open CompleteInstallActivity with the WALLPAPER type and the name of a file copied into
 * the files directory. They then advance the main looper clock so Picasso can deliver the image
 * and the screen can move through its progress, finish and ad stages. The wallpaper is read back
 * from Robolectric's WallpaperManager shadow. Two tests inject failures: a shadow whose first
 * setBitmap throws, and a Picasso singleton swapped for one that counts load failures and is
 * restored in finally.
 */
package com.melnemex.flashcall;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import com.melnemex.flashcall.ui.screen.activities.CompleteInstallActivity;
import com.squareup.picasso.Picasso;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

/** Job 12: the screen after an install sets the wallpaper and walks through its stages. */
@RunWith(RobolectricTestRunner.class)
public class CompleteInstallTest extends AppTest {
  /**
   * The tests place the image in getFilesDir and pass only its name as EXTRA_FILE.
   */
  private static CompleteInstallActivity complete(String file) {
    return AppTest.<CompleteInstallActivity>start(new Intent(app(), CompleteInstallActivity.class)
        .putExtra(CompleteInstallActivity.EXTRA_TYPE, CompleteInstallActivity.WALLPAPER)
        .putExtra(CompleteInstallActivity.EXTRA_FILE, file)).get();
  }

  private static Bitmap wallpaper() {
    // Stays null until a bitmap has been set for the system wallpaper.
    return shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM);
  }

  /** Picasso hands its results over after a delay on the Android clock: the clock runs on. */
  private static void awaitTicking(BooleanSupplier condition) {
    // Each poll moves the looper clock 100 ms ahead before checking. Messages Picasso posts with a
    // delay would never run if the looper were only idled.
    await(() -> {
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
      return condition.getAsBoolean();
    });
  }

  private static int visibility(CompleteInstallActivity activity, int id) {
    return activity.findViewById(id).getVisibility();
  }

  @Test
  public void setsDownloadedImageAsWallpaperThroughStages() throws Exception {
    Files.copy(Paths.get("stubs/catalogue/media/wallpaper/abstraction_1.png"),
        new File(app().getFilesDir(), "1001.png").toPath());
    CompleteInstallActivity activity = complete("1001.png");
    // Opening the screen counts one launch in the repository.
    assertEquals(1, activity.repository.getAmountLaunch());
    assertEquals(View.VISIBLE, visibility(activity, R.id.rlProgress));
    awaitTicking(() -> wallpaper() != null);

    // Two seconds after the wallpaper is set, the progress layout is gone and the finish layout
    // shows.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(View.GONE, visibility(activity, R.id.rlProgress));
    assertEquals(View.VISIBLE, visibility(activity, R.id.llFinish));
    // Completing switches to the ad layout and hides the clear layout.
    activity.findViewById(R.id.btnComplete).performClick();
    assertEquals(View.VISIBLE, visibility(activity, R.id.llAd));
    assertEquals(View.GONE, visibility(activity, R.id.llClear));
  }

  @Test
  @Config(shadows = FailingOnce.class)
  public void failedWallpaperSetIsTriedOnceMore() throws Exception {
    Files.copy(Paths.get("stubs/catalogue/media/wallpaper/abstraction_1.png"),
        new File(app().getFilesDir(), "1001.png").toPath());
    complete("1001.png");
    awaitTicking(() -> wallpaper() != null);
    // Two calls: the first throws and the retry succeeds. A wallpaper is present because of the
    // second call.
    assertEquals(2, FailingOnce.calls.get());
  }

  /** The device refuses the first wallpaper. */
  @Implements(WallpaperManager.class)
  public static class FailingOnce extends ShadowWallpaperManager {
    /**
     * Static, so the count spans every shadow instance the wallpaper manager gets.
     */
    static final AtomicInteger calls = new AtomicInteger();

    @Implementation
    @Override
    protected int setBitmap(Bitmap bitmap, Rect visibleCrop, boolean allowBackup, int which) {
      // Only call number 1 throws; every later call goes to the shadow's normal store.
      if (calls.incrementAndGet() == 1) throw new IllegalStateException("no space left");
      return super.setBitmap(bitmap, visibleCrop, allowBackup, which);
    }
  }

  @Test
  public void unreadableImageIsTriedOnceMore() throws Exception {
    // Three bytes that are no PNG. setAllowInvalidImageData(false) makes Robolectric's decoder
    // reject them instead of producing a placeholder bitmap.
    Files.write(new File(app().getFilesDir(), "broken.png").toPath(), new byte[] {1, 2, 3});
    ShadowBitmapFactory.setAllowInvalidImageData(false);
    AtomicInteger failures = new AtomicInteger();
    Picasso shared = Picasso.get();
    // Picasso.get() returns the static "singleton" field. Setting it through reflection makes the
    // screen use a Picasso whose listener counts each failed load.
    ReflectionHelpers.setStaticField(Picasso.class, "singleton", new Picasso.Builder(app())
        .listener((picasso, uri, e) -> failures.incrementAndGet()).build());
    try {
      complete("broken.png");
      // After two failures, the clock runs another two seconds with a real sleep in between for
      // background threads. The count staying at 2 shows no third attempt, and no wallpaper was
      // set.
      awaitTicking(() -> failures.get() == 2);
      shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
      Thread.sleep(300);
      shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
      assertEquals(2, failures.get());
      assertNull(wallpaper());
    } finally {
      // Restores the original instance so later tests do not inherit the counting listener.
      ReflectionHelpers.setStaticField(Picasso.class, "singleton", shared);
    }
  }
}

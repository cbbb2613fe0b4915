/*
 * Tests store screen savers in Room from a worker thread, optionally with an empty file at the
 * stored path. They open main on its third tab and work the grid. A click opens the install screen
 * with the saver as an extra, and a long click enters edit mode with check boxes. Delete removes
 * the selected entries together with their files. A saver whose file is missing is dropped with a
 * toast when clicked.
 */
package com.melnemex.flashcall;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.melnemex.flashcall.content.ScreenSaver;
import com.melnemex.flashcall.db.DataDao;
import com.melnemex.flashcall.ui.screen.activities.MainActivity;
import com.melnemex.flashcall.ui.screen.activities.ScreenSaverInstallActivity;
import java.io.File;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 13: the gallery tab lists the downloaded screen savers. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends AppTest {
  private MainActivity main;

  private static DataDao dao() {
    return repository().getAppDatabase$app_release().dataDao();
  }

  /** Stores a downloaded screen saver (Room does not run on the main thread). */
  private static void store(int id, long timestamp, boolean withFile) throws Exception {
    ScreenSaver saver = new ScreenSaver();
    saver.setId(id);
    saver.setPreviewUrl("http://flashcall.example/media/preview/live_1.png");
    // Ids below 1000 are marked live: id 2 is live, while 1001 and 1002 are not.
    saver.setLive(id < 1000);
    // The leading slash is harmless, because new File(parent, child) still resolves the name under
    // the files directory.
    saver.setFileName("/screenSaver/" + id + ".png");
    saver.setTimestamp(timestamp);
    if (withFile) {
      File file = new File(app().getFilesDir(), saver.getFileName());
      file.getParentFile().mkdirs();
      file.createNewFile();
    }
    DataDao dao = dao();
    // The FutureTask with a null result runs the insert off the main thread; get waits for it and
    // rethrows any failure.
    FutureTask<Void> insert = new FutureTask<>(() -> dao.insertScreenSaver(saver), null);
    new Thread(insert).start();
    insert.get();
  }

  private RecyclerView galleryTab() {
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
    shadowOf(getMainLooper()).idle();
    shadowOf(main).clearNextStartedActivities();
    return main.findViewById(R.id.rv);
  }

  private static List<Integer> stored() {
    return dao().getScreenSavers().blockingFirst().stream().map(ScreenSaver::getId).collect(Collectors.toList());
  }

  private static boolean fileOf(int id) {
    return new File(app().getFilesDir(), "/screenSaver/" + id + ".png").exists();
  }

  private static int checkBox(RecyclerView grid, int position) {
    // Reads the laid-out child at that index, which matches the adapter position while every row
    // fits on screen.
    return grid.getChildAt(position).findViewById(R.id.cSelected).getVisibility();
  }

  @Test
  public void newestFirstOpensAndDeletesTheSelected() throws Exception {
    // By timestamp the grid shows 2 (300), 1002 (200) and 1001 (100), so child 2 is id 1001.
    store(1001, 100, true);
    store(2, 300, true);
    store(1002, 200, true);
    RecyclerView grid = galleryTab();
    await(() -> grid.getChildCount() == 3);
    // The live saver with id 2 shows the play icon.
    assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.ivPlay).getVisibility());
    grid.getChildAt(2).performClick();
    Intent open = nextStarted(main);
    assertEquals(1001, ((ScreenSaver) open.getSerializableExtra(ScreenSaverInstallActivity.EXTRA_SCREEN_SAVER)).getId());

    View edit = main.findViewById(R.id.lEdit);
    // A long click shows the check boxes on the other rows and the edit bar; cancel hides both.
    grid.getChildAt(0).performLongClick();
    await(() -> checkBox(grid, 1) == View.VISIBLE);
    assertEquals(View.VISIBLE, edit.getVisibility());
    main.findViewById(R.id.tCancel).performClick();
    await(() -> checkBox(grid, 1) == View.GONE);
    assertEquals(View.GONE, edit.getVisibility());

    // The long click also selects its own row, as the delete of ids 2 and 1001 shows, with 1001
    // added by the later click.
    grid.getChildAt(0).performLongClick();
    await(() -> checkBox(grid, 1) == View.VISIBLE);
    grid.getChildAt(2).performClick();
    main.findViewById(R.id.tDelete).performClick();
    await(() -> grid.getChildCount() == 1);
    assertEquals(List.of(1002), stored());
    assertFalse(fileOf(2) || fileOf(1001));
    assertTrue(fileOf(1002));
  }

  @Test
  public void missingFileDropsTheEntry() throws Exception {
    // The entry has no file on disk. Clicking it shows the error toast, removes it from the
    // database, shows the empty view and starts nothing.
    store(1002, 200, false);
    RecyclerView grid = galleryTab();
    await(() -> grid.getChildCount() == 1);
    grid.getChildAt(0).performClick();
    assertEquals(app().getString(R.string.preview_screensaver_error), ShadowToast.getTextOfLatestToast());
    await(() -> main.findViewById(R.id.tEmpty).getVisibility() == View.VISIBLE);
    assertEquals(List.of(), stored());
    assertNull(shadowOf(main).getNextStartedActivity());
  }
}

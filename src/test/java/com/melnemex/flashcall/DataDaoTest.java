/*
 * Tests run each DataDao write and single read on a new thread through off, because Room refuses
 * queries on the main thread, which is the test thread. They check what each table keeps on a
 * duplicate key, the order of screen savers, and that the screen saver Flowable emits again after
 * each delete. The first test inserts twice with the same key per table; the second follows one
 * subscription through two deletes.
 */
package com.melnemex.flashcall;

import static org.junit.Assert.assertEquals;

import com.melnemex.flashcall.content.CallScreenTheme;
import com.melnemex.flashcall.content.ContactTheme;
import com.melnemex.flashcall.content.ScreenSaver;
import com.melnemex.flashcall.db.DataDao;
import io.reactivex.subscribers.TestSubscriber;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Room rules of the app's database: conflicts per table, order, delete by id, re-emission. */
@RunWith(RobolectricTestRunner.class)
public class DataDaoTest extends AppTest {
  private DataDao dao;

  /** Room refuses the main thread, which is the test's thread. */
  private static <T> T off(Callable<T> work) throws Exception {
    // get blocks until the work ends and rethrows its failure wrapped in an ExecutionException,
    // which fails the test.
    FutureTask<T> task = new FutureTask<>(work);
    new Thread(task).start();
    return task.get();
  }

  private DataDao dao() {
    return repository().getAppDatabase$app_release().dataDao();
  }

  private static ScreenSaver saver(int id, long timestamp) {
    ScreenSaver saver = new ScreenSaver();
    saver.setId(id);
    saver.setTimestamp(timestamp);
    return saver;
  }

  private static CallScreenTheme theme(String title) {
    CallScreenTheme theme = new CallScreenTheme();
    // The id is fixed at 5, so the second insert collides with the first.
    theme.setId(5);
    theme.setTitle(title);
    return theme;
  }

  private static ContactTheme contactTheme(int themeId) {
    ContactTheme contactTheme = new ContactTheme();
    // The contact id is fixed at "7", so both contact theme lists collide on it.
    contactTheme.setId("7");
    contactTheme.setThemeId(themeId);
    return contactTheme;
  }

  @Test
  public void themesAndWallpapersKeepFirstContactThemesTakeLast() throws Exception {
    dao = dao();
    off(() -> {
      dao.insertCallScreenTheme(theme("first"));
      dao.insertCallScreenTheme(theme("second"));
      dao.insertContactThemeList(List.of(contactTheme(1)));
      dao.insertContactThemeList(List.of(contactTheme(2)));
      dao.insertScreenSaver(saver(1, 100));
      dao.insertScreenSaver(saver(1, 500));
      return null;
    });
    // Theme 5 keeps "first", contact "7" takes theme id 2 with only one row, and the screen saver
    // keeps timestamp 100. The Flowable is read with blockingFirst on the test thread without off.
    assertEquals("first", off(() -> dao.getCallScreenTheme(5)).getTitle());
    assertEquals(2, off(() -> dao.getContactTheme("7")).getThemeId());
    assertEquals(1, off(() -> dao.getContactThemeList()).size());
    assertEquals(100, dao.getScreenSavers().blockingFirst().get(0).getTimestamp());
  }

  @Test
  public void wallpapersNewestFirstDeletedByIdAndReEmitted() throws Exception {
    dao = dao();
    off(() -> {
      dao.insertScreenSaver(saver(1, 100));
      dao.insertScreenSaver(saver(2, 300));
      dao.insertScreenSaver(saver(3, 200));
      return null;
    });
    TestSubscriber<List<ScreenSaver>> emitted = dao.getScreenSavers().test();
    emitted.awaitCount(1);
    // Timestamps 300, 200 and 100 belong to ids 2, 3 and 1, so newest first gives 2, 3, 1.
    assertEquals(List.of(2, 3, 1), ids(emitted.values().get(0)));
    off(() -> {
      // Deletion matches only the id: timestamp 0 differs from the stored 200, yet id 3 is
      // removed.
      dao.removeScreenSaver(saver(3, 0));
      return null;
    });
    // Each delete yields one more emission, so the expected count rises to 2 and then 3.
    emitted.awaitCount(2);
    assertEquals(List.of(2, 1), ids(emitted.values().get(1)));
    off(() -> {
      dao.removeScreenSavers(List.of(saver(2, 0)));
      return null;
    });
    emitted.awaitCount(3);
    assertEquals(List.of(1), ids(emitted.values().get(2)));
    emitted.dispose();
  }

  private static List<Integer> ids(List<ScreenSaver> savers) {
    return savers.stream().map(ScreenSaver::getId).collect(Collectors.toList());
  }
}

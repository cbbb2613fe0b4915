/*
 * Exercises the wallpapers tab of MainActivity against CatalogueServer on port 80. The grid first
 * lists the live category's three items. A live item is downloaded into filesDir before
 * ScreenSaverInstallActivity opens, and a static item opens it at once. A stopped server leads to
 * the retry layout. Closing the loading overlay ends a download that a stalling socket server
 * keeps unfinished. The retry test starts the catalogue server again in its finally block.
 */
package com.melnemex.flashcall;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.melnemex.flashcall.content.ScreenSaver;
import com.melnemex.flashcall.stubs.CatalogueServer;
import com.melnemex.flashcall.ui.screen.activities.MainActivity;
import com.melnemex.flashcall.ui.screen.activities.ScreenSaverInstallActivity;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the wallpapers tab, its categories, downloads of live items and the retry state. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSaverCatalogueTest extends AppTest {
  private MainActivity main;

  /** The main screen with its 2nd tab picked; the grid shows the live category first. */
  private RecyclerView wallpapersTab() {
    // setup runs the full create, start and resume cycle.
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
    shadowOf(getMainLooper()).idle();
    // Drops anything started while the screen came up, so installed() sees only the launch from an
    // item tap.
    shadowOf(main).clearNextStartedActivities();
    return main.findViewById(R.id.rvScreenSaver);
  }

  private void pickCategory(int position) {
    RecyclerView categories = main.findViewById(R.id.rvCategoryScreenSaver);
    // The category item at this adapter position must already be laid out, or
    // findViewHolderForAdapterPosition returns null.
    categories.findViewHolderForAdapterPosition(position).itemView.performClick();
  }

  private ScreenSaver installed() {
    Intent install = nextStarted(main);
    assertEquals(ScreenSaverInstallActivity.class.getName(), install.getComponent().getClassName());
    // The chosen item reaches the install screen as a serializable extra.
    return (ScreenSaver) install.getSerializableExtra(ScreenSaverInstallActivity.EXTRA_SCREEN_SAVER);
  }

  @Test
  public void liveItemIsDownloadedBeforeInstallAndStaticItemOpensAtOnce() {
    RecyclerView grid = wallpapersTab();
    // The live category shows three items, each with its play badge visible.
    await(() -> grid.getChildCount() == 3);
    assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.ivPlay).getVisibility());
    grid.getChildAt(1).performClick();
    ScreenSaver live = installed();
    assertEquals(2, live.getId());
    assertTrue(live.isLive());
    // The file exists by the time the install screen opens, and the loading overlay is hidden
    // again.
    assertTrue(new File(app().getFilesDir(), live.getFileName()).isFile());
    assertEquals(View.GONE, main.findViewById(R.id.flLoading).getVisibility());

    // Category 2 shows two items without play badges.
    pickCategory(2);
    await(() -> grid.getChildCount() == 2);
    assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.ivPlay).getVisibility());
    grid.getChildAt(1).performClick();
    ScreenSaver still = installed();
    assertEquals(2002, still.getId());
    assertFalse(still.isLive());
    assertEquals("", still.getFileName());
  }

  @Test
  public void unreachableCategoryShowsRetry() throws Exception {
    RecyclerView grid = wallpapersTab();
    await(() -> grid.getChildCount() == 3);
    // Stopped so that category 3's request cannot reach it.
    CatalogueServer.start(80).stop();
    try {
      pickCategory(3);
      await(() -> main.findViewById(R.id.lRetry).getVisibility() == View.VISIBLE);
      assertEquals(View.GONE, grid.getVisibility());
    } finally {
      CatalogueServer.start(80);
    }
  }

  @Test
  public void closeCancelsLiveDownloadInProgress() throws Exception {
    RecyclerView grid = wallpapersTab();
    await(() -> grid.getChildCount() == 3);
    // The media server now answers a tenth of each file and then stalls.
    CatalogueServer.start(80).stop();
    List<Socket> clients = new CopyOnWriteArrayList<>();
    // Listens on loopback port 80, where the catalogue server was just stopped.
    try (ServerSocket stalling = new ServerSocket(80, 50, InetAddress.getLoopbackAddress())) {
      new Thread(() -> {
        try {
          while (true) {
            Socket client = stalling.accept();
            clients.add(client);
            OutputStream out = client.getOutputStream();
            // Each response promises 10000 bytes but sends 1000, so the download stalls at 1000 /
            // 10000 = 10%.
            out.write("HTTP/1.1 200 OK\r\nContent-Length: 10000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.write(new byte[1000]);
            out.flush();
          }
        } catch (Exception closed) { // by the end of the test
        }
      }).start();
      grid.getChildAt(0).performClick();
      TextView progress = main.findViewById(R.id.tvProgress);
      await(() -> progress.getText().toString().equals("10%"));
      assertEquals(View.VISIBLE, main.findViewById(R.id.flLoading).getVisibility());
      // Close must hide the overlay while the stalled download is still open.
      main.findViewById(R.id.ivClose).performClick();
      await(() -> main.findViewById(R.id.flLoading).getVisibility() == View.GONE);
    } finally {
      // Closes the accepted sockets; the ServerSocket itself closes when the try block ends, which
      // makes accept throw and the thread exit.
      for (Socket client : clients) client.close();
    }
  }
}

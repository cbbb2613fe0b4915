/*
 * Checks the live wallpaper engine of CustomWallpaperService. With a file name stored in the
 * default preferences, creating the engine and its surface builds a MediaPlayer that loops that
 * file and plays once the engine is visible. An ACTION_REFRESH broadcast then replaces it with a
 * player for the newly stored file, and the old player is released.
 */
package com.melnemex.flashcall;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import androidx.preference.PreferenceManager;
import com.melnemex.flashcall.wallpaper.CustomWallpaperService;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Job 11: the live wallpaper engine plays the stored file and reloads it on REFRESH. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest extends AppTest {
  /** Stores the file name as the install screen does; the player knows the file's length. */
  private static DataSource choose(String fileName) {
    // commit writes synchronously, so the name is stored before the engine reads it.
    PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("url", fileName).commit();
    // The name starts with a slash, and File joins it as a child of filesDir.
    DataSource source = DataSource.toDataSource(new File(app().getFilesDir(), fileName).getAbsolutePath());
    // Without media info for this exact source, the shadow player would not accept it.
    ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
    return source;
  }

  private static MediaPlayer player(WallpaperService.Engine engine) {
    shadowOf(getMainLooper()).idle();
    // The engine's private mediaPlayer field, read after idling so that work posted to the main
    // looper has run.
    return ReflectionHelpers.getField(engine, "mediaPlayer");
  }

  @Test
  public void enginePlaysStoredFileLoopingAndReloadsOnRefresh() {
    DataSource first = choose("/screenSaver/1.id_live_1.mp4");
    CustomWallpaperService service = Robolectric.buildService(CustomWallpaperService.class).create().get();
    WallpaperService.Engine engine = service.onCreateEngine();
    engine.onCreate(engine.getSurfaceHolder());
    engine.onSurfaceCreated(engine.getSurfaceHolder());
    MediaPlayer playing = player(engine);
    engine.onVisibilityChanged(true);
    assertEquals(first, shadowOf(playing).getDataSource());
    assertTrue(playing.isLooping());
    assertTrue(playing.isPlaying());

    DataSource second = choose("/screenSaver/2.id_live_2.mp4");
    app().sendBroadcast(new Intent(CustomWallpaperService.ACTION_REFRESH));
    MediaPlayer reloaded = player(engine);
    assertEquals(second, shadowOf(reloaded).getDataSource());
    assertTrue(reloaded.isLooping());
    // END is the shadow's state after release(), so the first player was released and not just
    // stopped.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
  }
}

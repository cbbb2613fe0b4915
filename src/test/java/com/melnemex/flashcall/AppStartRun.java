/*
 * Robolectric run of the app's launch path. The package manager's launch intent starts the splash,
 * and the activity the splash asks for is then started in turn. Once that activity's list has
 * rows, the texts shown in its decor view are printed and the whole window is drawn into a PNG.
 * NATIVE graphics mode lets the drawing produce real pixels.
 */
package com.melnemex.flashcall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the app starts in its host as the manifest names it, the splash
 * runs to MainActivity, whose call-theme tab loads the catalogue; prints the screen's visible
 * texts and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartRun extends AppTest {
  @Test
  public void start() throws Exception {
    Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    Activity splash = start(launch).get();
    // nextStarted waits until the splash has requested its next activity, which is then really
    // started here, since Robolectric only records the request.
    Activity main = start(nextStarted(splash)).get();
    RecyclerView list = main.findViewById(R.id.rv);
    // The list fills asynchronously, so await keeps running the main looper until at least one row
    // exists.
    await(() -> list.getChildCount() > 0);
    View root = main.getWindow().getDecorView();
    StringBuilder texts = new StringBuilder();
    collect(root, texts);
    System.out.println("Visible texts of " + main.getClass().getSimpleName() + ":\n" + texts);
    // The bitmap takes the decor view's laid-out size after setup. A zero width or height would
    // make createBitmap throw.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // The file is written relative to the working directory, into target.
    try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  private static void collect(View view, StringBuilder texts) {
    // Hidden subtrees are skipped whole, so the texts of gone panels or other tabs are not
    // printed.
    if (!view.isShown()) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.append(((TextView) view).getText()).append('\n');
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }
}

package com.melnemex.flashcall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import com.melnemex.flashcall.stubs.CatalogueServer;
import com.squareup.picasso.PicassoProvider;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the host's part for the app under test: the library providers that the manifest names
 * (Robolectric does not create them) and the catalogue server on this machine.
 */
public abstract class AppTest {
  @Before
  public void startHost() throws Exception {
    CatalogueServer.start(80);
    Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    Robolectric.setupContentProvider(PicassoProvider.class);
  }

  protected static App app() {
    return (App) RuntimeEnvironment.getApplication();
  }

  /** Runs the main looper until the condition holds: work that other threads hand back. */
  protected static void await(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Starts the activity that the intent names, as Android would. */
  @SuppressWarnings("unchecked")
  protected static <T extends Activity> ActivityController<T> start(Intent intent) {
    try {
      Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
      return Robolectric.buildActivity(type, intent).setup();
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /** The activity that the given one starts next, once it has started one. */
  protected static Intent nextStarted(Activity activity) {
    Intent[] next = new Intent[1];
    await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
    return next[0];
  }
}

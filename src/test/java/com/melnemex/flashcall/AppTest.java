package com.melnemex.flashcall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import com.melnemex.flashcall.repository.Repository;
import com.melnemex.flashcall.stubs.CatalogueServer;
import com.melnemex.flashcall.ui.screen.activities.StartActivity;
import com.squareup.picasso.PicassoProvider;
import java.lang.reflect.Field;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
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
    // Android starts each process anew, where Robolectric keeps statics from test to test: the
    // process lifecycle starts again with no activity started, and its dispatcher registers with
    // this test's Application.
    set(Class.forName("androidx.lifecycle.LifecycleDispatcher"), null, "sInitialized", new AtomicBoolean());
    LifecycleOwner process = ProcessLifecycleOwner.get();
    set(ProcessLifecycleOwner.class, process, "mStartedCounter", 0);
    set(ProcessLifecycleOwner.class, process, "mResumedCounter", 0);
    set(ProcessLifecycleOwner.class, process, "mPauseSent", true);
    set(ProcessLifecycleOwner.class, process, "mStopSent", true);
    if (process.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
      ((LifecycleRegistry) process.getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }
    AppObserver.Companion.setIS_NEED_SHOW_INTER(false);
    Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    Robolectric.setupContentProvider(PicassoProvider.class);
  }

  private static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(owner, value);
  }

  protected static App app() {
    return (App) RuntimeEnvironment.getApplication();
  }

  /** The app's one Repository, as its Dagger component injects it. */
  protected static Repository repository() {
    StartActivity holder = new StartActivity();
    app().getComponent().inject(holder);
    return holder.repository;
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

  /** The services started so far; the analytics library may start its own meanwhile. */
  protected static List<Intent> startedServices() {
    while (true) {
      try {
        return shadowOf(app()).getAllStartedServices();
      } catch (ConcurrentModificationException e) {
        // Its thread added one while the list was copied: read it again.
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

/*
 * Robolectric tests drive the main theme list, the call theme preview screen and the permission
 * screen through clicks, then check what each one starts, stores and shows. The helpers started,
 * row and box read the intents an activity started and the first rows of the RecyclerView. Runtime
 * permissions are granted through the application shadow, and notification access is granted by
 * writing the secure setting. A step before each test clears the shared AppObserver flag, so every
 * test starts with it false.
 */
package com.melnemex.flashcall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.melnemex.flashcall.content.CallScreenTheme;
import com.melnemex.flashcall.services.NLService;
import com.melnemex.flashcall.ui.screen.activities.CallScreenThemePreviewActivity;
import com.melnemex.flashcall.ui.screen.activities.CompleteInstallActivity;
import com.melnemex.flashcall.ui.screen.activities.MainActivity;
import com.melnemex.flashcall.ui.screen.activities.PermissionActivity;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 5 and 6: preview and set a call theme; the permission screen. */
@RunWith(RobolectricTestRunner.class)
public class CallThemePreviewTest extends AppTest {
  /**
   * The three runtime permissions the tests grant together; the permission screen test also
   * expects them requested in exactly this order.
   */
  private static final String[] PERMISSIONS = {Manifest.permission.CALL_PHONE,
      Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE};

  /**
   * Runs before each test, because the AppObserver flag is static and shared state that otherwise
   * carries over from earlier tests.
   */
  @Before
  public void noReopenScreen() {
    AppObserver.Companion.setIS_NEED_SHOW_INTER(false);
  }

  /**
   * Notification access is read from the secure setting "enabled_notification_listeners" as a
   * component name: the package, then "/", then the class. Writing NLService there grants access
   * without going through the settings screen.
   */
  private static void grantNotificationAccess() {
    Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
        app().getPackageName() + "/" + NLService.class.getName());
  }

  /** The next activity of the given class that the activity starts, skipping others. */
  private static Intent started(Activity activity, Class<?> type) {
    // A one-element array lets the lambda store the intent it pulled, since a Java lambda can only
    // capture effectively final locals.
    Intent[] next = new Intent[1];
    // Each poll takes the next started intent and discards it if its class differs. Intents to
    // other screens that were started earlier are therefore consumed on the way.
    await(() -> (next[0] = nextStarted(activity)).getComponent().getClassName().equals(type.getName()));
    return next[0];
  }

  /** The first row of the list; id 0 names the row itself. */
  private static View row(RecyclerView rv, int id) {
    // Rows are laid out after the adapter is set. findViewHolderForAdapterPosition returns null
    // until then, so the test waits for position 0 before reading it.
    await(() -> rv.findViewHolderForAdapterPosition(0) != null);
    View row = rv.findViewHolderForAdapterPosition(0).itemView;
    // 0 is never a valid view id, so it serves as the marker that asks for the row view itself.
    return id == 0 ? row : row.findViewById(id);
  }

  /** A row's check box: "default" when checked and disabled, "other" when neither. */
  private static String box(RecyclerView rv, int position) {
    CompoundButton box = rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkBox);
    // Checked and disabled gives "default", and unchecked and enabled gives "other". Any other
    // combination has isChecked equal to isEnabled and gives "mixed".
    return box.isChecked() != box.isEnabled() ? (box.isChecked() ? "default" : "other") : "mixed";
  }

  @Test
  public void previewDownloadsSetsDefaultThemeAndBackReturnsItToTheList() throws Exception {
    // Only caller_3.mp4 is on disk beforehand. caller_1.mp4 must be fetched when its preview
    // opens, which the exists check further down confirms.
    new File(app().getFilesDir(), "caller").mkdirs();
    new File(app().getFilesDir(), "caller/caller_3.mp4").createNewFile();
    shadowOf(app()).grantPermissions(PERMISSIONS);
    grantNotificationAccess();
    MainActivity main = (MainActivity) start(new Intent(app(), MainActivity.class)).get();
    RecyclerView rv = main.findViewById(R.id.rv);
    // The list must hold all three themes before the first row is clicked.
    await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
    row(rv, 0).performClick();
    Intent open = started(main, CallScreenThemePreviewActivity.class);
    Activity preview = start(open).get();
    // The set-theme bar becoming visible marks the preview as ready; by then the first theme's
    // video is on disk.
    await(() -> preview.findViewById(R.id.llSetTheme).getVisibility() == View.VISIBLE);
    assertTrue(new File(app().getFilesDir(), "caller/caller_1.mp4").exists());
    assertEquals(View.VISIBLE, preview.findViewById(R.id.tVideoPlayer).getVisibility());

    // Setting the theme from the preview stores id 1 as the default, relabels the button, and
    // starts CompleteInstallActivity with type CALL.
    preview.findViewById(R.id.tSetTheme).performClick();
    assertEquals(1, main.repository.getCallerDefaultTheme());
    assertEquals(preview.getString(R.string.call_preview_current),
        ((TextView) preview.findViewById(R.id.tSetTheme)).getText().toString());
    Intent complete = started(preview, CompleteInstallActivity.class);
    assertEquals(CompleteInstallActivity.CALL, complete.getIntExtra(CompleteInstallActivity.EXTRA_TYPE, 0));

    // Back ends the preview with RESULT_OK, but the list row keeps its download icon until main
    // actually receives that result.
    preview.findViewById(R.id.iBack).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
    assertEquals(View.VISIBLE, row(rv, R.id.ivDownload).getVisibility());
    // Robolectric does not route the result by itself. receiveResult hands it to main under the
    // same intent that opened the preview.
    shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
    await(() -> row(rv, R.id.checkBox).getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, row(rv, R.id.ivDownload).getVisibility());
    // After the refresh, row 0 (theme 1) is the default and row 2 (theme 3, already on disk) is
    // selectable.
    assertEquals("default", box(rv, 0));
    assertEquals("other", box(rv, 2));

    // Checking row 2 makes theme 3 the default and starts the complete screen. That intent is
    // consumed, and then row 0 flips back to "other".
    rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.checkBox).performClick();
    assertEquals(3, main.repository.getCallerDefaultTheme());
    started(main, CompleteInstallActivity.class);
    await(() -> box(rv, 2).equals("default"));
    assertEquals("other", box(rv, 0));
  }

  @Test
  public void setWithoutFullAccessOpensPermissionScreenFromPreviewAndList() throws Exception {
    File video = new File(app().getFilesDir(), "caller/caller_1.mp4");
    video.getParentFile().mkdirs();
    video.createNewFile();
    // The theme is built by hand and passed as an extra, so the preview opens without the list;
    // its video file already exists.
    CallScreenTheme theme = new CallScreenTheme();
    theme.setId(1);
    theme.setFileName(video.getName());
    theme.setPreviewUrl("http://flashcall.example/media/preview/caller_1.png");
    Activity preview = start(new Intent(app(), CallScreenThemePreviewActivity.class)
        .putExtra(CallScreenThemePreviewActivity.EXTRA_LIVE_SCREEN, theme)).get();
    preview.findViewById(R.id.tSetTheme).performClick();
    started(preview, PermissionActivity.class);
    shadowOf(app()).grantPermissions(PERMISSIONS);
    // Second attempt: the runtime permissions are now granted but notification access still is
    // not, so the permission screen opens again.
    preview.findViewById(R.id.tSetTheme).performClick();
    started(preview, PermissionActivity.class);

    MainActivity main = (MainActivity) start(new Intent(app(), MainActivity.class)).get();
    RecyclerView rv = main.findViewById(R.id.rv);
    await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
    row(rv, R.id.checkBox).performClick();
    started(main, PermissionActivity.class);
    // -1 shows that no default theme was stored by the list click.
    assertEquals(-1, main.repository.getCallerDefaultTheme());
  }

  @Test
  public void permissionScreenRequestsWhatIsMissingThenStartsServiceAndCloses() {
    ActivityController<PermissionActivity> controller =
        start(new Intent(app(), PermissionActivity.class));
    PermissionActivity screen = controller.get();
    // With nothing granted, both the dial permission block and the notification access block are
    // shown.
    assertEquals(View.VISIBLE, screen.findViewById(R.id.lDialPermission).getVisibility());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.lNotificationAccess).getVisibility());

    screen.findViewById(R.id.bSettings).performClick();
    assertArrayEquals(PERMISSIONS, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
    shadowOf(app()).grantPermissions(PERMISSIONS);
    int granted = PackageManager.PERMISSION_GRANTED;
    // Robolectric does not call back after a permission request, so the test invokes
    // onRequestPermissionsResult itself with all three permissions granted.
    screen.onRequestPermissionsResult(PermissionActivity.RC_PERMISSION, PERMISSIONS,
        new int[] {granted, granted, granted});
    assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
        nextStarted(screen).getAction());
    // Pausing and resuming mimics returning from settings. The dial block hides, while
    // notification access is still missing and the screen stays open.
    controller.pause().resume();
    assertEquals(View.GONE, screen.findViewById(R.id.lDialPermission).getVisibility());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.lNotificationAccess).getVisibility());
    assertFalse(screen.isFinishing());

    grantNotificationAccess();
    controller.pause().resume();
    // filterEquals compares action, data, type, class, package and categories, but not extras, so
    // any start of NLService matches.
    assertTrue(startedServices().stream().anyMatch(
        service -> new Intent(app(), NLService.class).filterEquals(service)));
    assertTrue(screen.isFinishing());
  }
}

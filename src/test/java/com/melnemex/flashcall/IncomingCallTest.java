/*
 * Drives the incoming call screen end to end under Robolectric. A fake contacts provider, a proxy
 * telephony binder and shadow media players replace the device's own. NLService is built directly,
 * and either a phone-state broadcast or a posted dialer notification makes it start the call
 * screen. Themes and per-contact themes are written to the app's Room database off the main thread
 * before each scenario. The tests check which theme's video plays, that Accept and Reject fire the
 * dialer notification's own actions, and that the screen closes on off-hook or idle.
 */
package com.melnemex.flashcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;
import com.android.internal.telephony.ITelephony;
import com.melnemex.flashcall.content.CallScreenTheme;
import com.melnemex.flashcall.content.ContactTheme;
import com.melnemex.flashcall.db.DataDao;
import com.melnemex.flashcall.repository.Repository;
import com.melnemex.flashcall.services.NLService;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Job 7: the incoming call screen that NLService opens on a ringing phone. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest extends AppTest {
  private NLService service;
  private Repository repository;
  /**
   * Every MediaPlayer shadow created during a test, in creation order, so the last entry belongs
   * to the most recently opened screen.
   */
  private final List<ShadowMediaPlayer> players = new ArrayList<>();

  @Before
  public void arrange() {
    // Granted up front so permission checks against the application succeed without a prompt.
    shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE,
        Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
    // Listing NLService in this secure setting marks it as an enabled notification listener.
    Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
        new ComponentName(app(), NLService.class).flattenToString());
    // Bob (id 2, number 777, no photo) is installed before Anna (id 1, number 555, with an 8x8
    // PNG); queries ordered by display_name reverse them.
    Contacts.install(new Object[] {"2", "Bob", "777", null}, new Object[] {"1", "Anna", "555", photo()});
    // Every data source reports a 1000 ms length, so players accept any file without media info
    // registered for it.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    // Registered before the service is built and before any screen starts.
    phoneService();
    service = Robolectric.buildService(NLService.class).create().get();
    repository = service.getRepository();
    // Themes 1 and 2 exist from here on, with the files caller_1.mp4 and caller_2.mp4 that the
    // theme helper derives from their ids.
    dao(repository, dao -> {
      dao.insertCallScreenTheme(theme(1, "Red Pulse"));
      dao.insertCallScreenTheme(theme(2, "Blue Wave"));
    });
  }

  @Test
  public void ringingOpensCallersThemeAndAcceptFiresDialerAction() {
    // Theme 1 is the default, but Anna (contact 1) gets theme 2, so her call must play
    // caller_2.mp4.
    repository.setCallerDefaultTheme(1);
    dao(repository, dao -> dao.insertContactThemeList(Arrays.asList(contactTheme("1", 2, "Blue Wave"))));
    postDialerNotification();
    // The intent is drained and ignored so that the next started() returns the screen opened by
    // the ringing broadcast.
    started(); // the dialer's notification opens the screen too, with the number hidden
    phoneState(TelephonyManager.EXTRA_STATE_RINGING, "555");
    Activity screen = start(started()).get();

    assertFalse(screen.isFinishing());
    assertEquals("Anna", ((TextView) screen.findViewById(R.id.tName)).getText().toString());
    assertEquals("555", ((TextView) screen.findViewById(R.id.tPhone)).getText().toString());
    // The photo is the PNG that the provider holds for contact 1.
    assertTrue(screen.findViewById(R.id.iPhoto).isShown());
    assertNotNull(((ImageView) screen.findViewById(R.id.iPhoto)).getDrawable());
    assertTrue(screen.findViewById(R.id.tVideoPlayer).isShown());
    ShadowMediaPlayer player = players.get(players.size() - 1);
    // The expected path is filesDir/caller plus theme 2's file name.
    assertEquals(DataSource.toDataSource(app().getFilesDir() + "/caller/caller_2.mp4"), player.getDataSource());
    // The player's state is checked only after the looper has run its queued work.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

    // Accept must close the screen and send the dialer notification's Answer PendingIntent, which
    // shows up as a broadcast with the action answer.
    screen.findViewById(R.id.iAccept).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(screen.isFinishing());
    assertTrue(broadcastSent("answer"));
  }

  @Test
  public void rejectFiresDialerActionAndCallEndClosesScreen() {
    repository.setCallerDefaultTheme(1);
    // Here only the dialer notification opens the screen; no ringing broadcast carries a number.
    postDialerNotification();
    Intent intent = started();
    Activity rejected = start(intent).get();
    rejected.findViewById(R.id.iReject).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(rejected.isFinishing());
    assertTrue(broadcastSent("decline"));
    // A fresh screen is started from the same intent for each end state, and a broadcast with a
    // null number must close it.
    for (String end : new String[] {TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE}) {
      Activity screen = start(intent).get();
      assertFalse(screen.isFinishing());
      phoneState(end, null);
      // The state name is the failure message, so a failure names the state that left the screen
      // open.
      assertTrue(end, screen.isFinishing());
    }
  }

  @Test
  public void callerThemeIsContactsOwnElseDefault() {
    // Lookup order: the contact's own theme, then the default; an unknown number also gets the
    // default.
    repository.setCallerDefaultTheme(1);
    dao(repository, dao -> dao.insertContactThemeList(Arrays.asList(contactTheme("1", 2, "Blue Wave"))));
    assertEquals(2, themeFor(repository, "555")); // Anna has her own
    assertEquals(1, themeFor(repository, "777")); // Bob has none
    assertEquals(1, themeFor(repository, "999")); // no contact
  }

  @Test
  public void disabledCallerOrNoDefaultThemeOpensNothing() throws Exception {
    dao(repository, dao -> dao.insertContactThemeList(Arrays.asList(contactTheme("1", 2, "Blue Wave"))));
    repository.setCallerDefaultTheme(1);
    repository.setCallerEnabled(false);
    phoneState(TelephonyManager.EXTRA_STATE_RINGING, "555");
    assertNothingStarted();
    repository.setCallerEnabled(true);
    repository.setCallerDefaultTheme(-1);
    phoneState(TelephonyManager.EXTRA_STATE_RINGING, "555");
    assertNothingStarted();
  }

  private static void assertNothingStarted() throws InterruptedException {
    // A negative check has no event to wait for, so it gives background work half a second, then
    // drains the main looper before asserting that nothing started.
    Thread.sleep(500);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(app()).getNextStartedActivity());
  }

  /** The id of the theme that the app picks for a call from this number. */
  static int themeFor(Repository repository, String number) {
    // A one-element array lets the lambda store the result; 0 means no answer yet, so this helper
    // needs nonzero theme ids.
    int[] id = {0};
    // The subscription may deliver after this call returns, so the id is read only once it is
    // nonzero.
    repository.getCallScreenTheme(number).subscribe(theme -> id[0] = theme.getId());
    await(() -> id[0] != 0);
    return id[0];
  }

  /**
   * The host's phone service, as TelephonyManager.getITelephony reads it: Robolectric's own one
   * answers asBinder() with null, so TelephonyManager drops it and CallScreenActivity closes.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void phoneService() {
    Binder binder = new Binder();
    // A dynamic proxy implements ITelephony: asBinder returns a real Binder so TelephonyManager
    // keeps it, and every other method returns the default of its return type (0, false or null).
    Object phone = Proxy.newProxyInstance(ITelephony.class.getClassLoader(), new Class<?>[] {ITelephony.class},
        (proxy, method, args) -> method.getName().equals("asBinder") ? binder
            : ReflectionHelpers.defaultValueForType(method.getReturnType().getName()));
    ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, (Class) ITelephony.class, (IInterface) phone);
  }

  private void postDialerNotification() {
    // Posted as if from the dialer package with notification id 1; NLService receives it directly
    // through onNotificationPosted.
    service.onNotificationPosted(new StatusBarNotification("com.android.dialer", "com.android.dialer",
        1, null, 0, 0, dialerNotification(), Process.myUserHandle(), null, 0));
  }

  private static boolean broadcastSent(String action) {
    // True when any broadcast the application sent, including those fired through PendingIntents,
    // carries this action.
    return shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
  }

  private void phoneState(String state, String number) {
    // The number may be null, as the end states pass it.
    app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        .putExtra(TelephonyManager.EXTRA_STATE, state)
        .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static Intent started() {
    Intent[] next = new Intent[1];
    // The assignment inside the condition keeps the intent that made it non-null; reading the
    // shadow again would pop the next one.
    await(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
    return next[0];
  }

  private static Notification dialerNotification() {
    // Two actions, Decline then Answer, whose PendingIntents broadcast the plain actions decline
    // and answer that broadcastSent looks for.
    return new Notification.Builder(app(), "calls")
        .addAction(new Notification.Action.Builder(0, "Decline", broadcast("decline")).build())
        .addAction(new Notification.Action.Builder(0, "Answer", broadcast("answer")).build())
        .build();
  }

  private static PendingIntent broadcast(String action) {
    // Both use request code 0; the intents differ by action, so they stay two separate
    // PendingIntents rather than one reused.
    return PendingIntent.getBroadcast(app(), 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
  }

  static CallScreenTheme theme(int id, String title) {
    CallScreenTheme theme = new CallScreenTheme();
    theme.setId(id);
    theme.setTitle(title);
    // The file name follows the id: theme 2 gives caller_2.mp4, the file the screen test expects
    // under filesDir/caller.
    theme.setFileName("caller_" + id + ".mp4");
    theme.setPreviewUrl("http://flashcall.example/media/preview/caller_" + id + ".png");
    return theme;
  }

  static ContactTheme contactTheme(String contactId, int themeId, String name) {
    ContactTheme theme = new ContactTheme();
    // The id is the contact's id, matching column 0 of the Contacts rows; themeId points at a
    // CallScreenTheme.
    theme.setId(contactId);
    theme.setThemeId(themeId);
    theme.setThemeName(name);
    return theme;
  }

  /** Room refuses the main thread: the rows are written from another one. */
  static void dao(Repository repository, java.util.function.Consumer<DataDao> work) {
    Thread thread = new Thread(() -> work.accept(repository.getAppDatabase$app_release().dataDao()));
    thread.start();
    try {
      // Joining means the rows are written before the caller continues; an interrupt becomes a
      // test failure.
      thread.join();
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  static byte[] photo() {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // An 8x8 ARGB bitmap compressed to PNG at quality 100.
    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    return png.toByteArray();
  }

  /**
   * The host's contacts provider, answering the queries the app makes: all contacts by name,
   * phone lookup by number, a contact's photo. Rows: id, name, number, photo (PNG or null).
   */
  public static class Contacts extends ContentProvider {
    /**
     * Filled by install, which also registers this provider under the contacts authority.
     */
    private final List<Object[]> rows = new ArrayList<>();

    static void install(Object[]... rows) {
      Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY).rows.addAll(Arrays.asList(rows));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      List<String> path = uri.getPathSegments();
      // With no projection, only the id and name columns are returned.
      MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {"_id", "display_name"});
      List<Object[]> sorted = new ArrayList<>(rows);
      // Sorted only when the order is exactly display_name; otherwise rows keep install order, Bob
      // before Anna.
      if ("display_name".equals(order)) sorted.sort(Comparator.comparing(row -> (String) row[1]));
      for (Object[] row : sorted) {
        // phone_lookup URIs match on the number in the second segment. Other URIs with fewer than
        // three segments match every row. Longer ones, such as contacts/1/photo, need the second
        // segment to equal the row id.
        boolean match = path.get(0).equals("phone_lookup") ? path.get(1).equals(row[2])
            : path.size() < 3 || path.get(1).equals(row[0]);
        if (!match) continue;
        MatrixCursor.RowBuilder builder = cursor.newRow();
        for (String column : cursor.getColumnNames()) {
          // Every column other than _id and display_name gets the photo bytes, which covers the
          // photo column and any other requested column.
          builder.add(column.equals("_id") ? row[0] : column.equals("display_name") ? row[1] : row[3]);
        }
      }
      return cursor;
    }

    @Override
    public boolean onCreate() {
      // Nothing to load, since rows arrive through install.
      return true;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }
}

/*
 * Tests install a two-row contacts provider from IncomingCallTest, start main and take
 * ContactsViewModel from its factory. Adapter rows are built by creating and binding a view holder
 * against a bare FrameLayout, without a RecyclerView. The tests cover checking a contact and
 * storing its theme so a freshly loaded list shows the title. They also cover the photo or
 * first-letter avatar, and the ERROR status when the contacts query throws.
 */
package com.melnemex.flashcall;

import static com.melnemex.flashcall.IncomingCallTest.contactTheme;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import com.melnemex.flashcall.content.UserContact;
import com.melnemex.flashcall.ui.adapters.UserContactAdapter;
import com.melnemex.flashcall.ui.screen.activities.MainActivity;
import com.melnemex.flashcall.ui.view_model.ContactsViewModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 8: contacts listed with their own call themes, picked and stored for the call screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactThemeTest extends AppTest {
  private MainActivity main;
  private ViewModelProvider.Factory factory;

  @Before
  public void arrange() {
    // Each row is id, name, number and photo. Bob is inserted first without a photo, yet the lists
    // read below have Anna at position 0.
    IncomingCallTest.Contacts.install(new Object[] {"2", "Bob", "777", null},
        new Object[] {"1", "Anna", "555", IncomingCallTest.photo()});
    main = (MainActivity) start(new Intent(app(), MainActivity.class)).get();
    // The same factory serves both the provider-scoped view model and fresh ones from create(),
    // which reload contacts instead of reusing cached LiveData.
    factory = main.getViewModelFactory();
  }

  @Test
  public void checkedContactGetsItsThemeListedAndUsedForItsCalls() {
    ContactsViewModel model = ViewModelProviders.of(main, factory).get(ContactsViewModel.class);
    List<UserContact> contacts = contacts(model);
    // A one-element array acts as a mutable counter that the change callback lambda can increment.
    int[] changes = {0};
    UserContactAdapter adapter = new UserContactAdapter(new ArrayList<>(contacts), () -> changes[0]++);
    assertEquals(2, adapter.getItemCount());
    View anna = row(adapter, 0);
    assertEquals("Anna", ((TextView) anna.findViewById(R.id.tvName)).getText().toString());
    // No contact theme is stored yet, so Anna's theme text is empty.
    assertEquals("", ((TextView) anna.findViewById(R.id.tTheme)).getText().toString());

    // Checking Anna flips only her flag and calls the change callback exactly once.
    anna.findViewById(R.id.cCheck).performClick();
    assertTrue(contacts.get(0).isCheck());
    assertFalse(contacts.get(1).isCheck());
    assertEquals(1, changes[0]);

    // Theme 1 becomes the caller default, while Anna gets theme 2. The await passes once a call
    // from Anna's number 555 resolves to 2 rather than the default.
    main.getRepository().setCallerDefaultTheme(1);
    IncomingCallTest.dao(main.getRepository(), dao -> {
      dao.insertCallScreenTheme(IncomingCallTest.theme(1, "Red Pulse"));
      dao.insertCallScreenTheme(IncomingCallTest.theme(2, "Blue Wave"));
    });
    model.changeContactThemes(Arrays.asList(contactTheme(contacts.get(0).getId(), 2, "Blue Wave")));
    await(() -> IncomingCallTest.themeFor(main.getRepository(), "555") == 2);

    // A new view model reloads contacts, so the stored contact theme reaches the list.
    List<UserContact> again = contacts(factory.create(ContactsViewModel.class));
    UserContactAdapter listed = new UserContactAdapter(new ArrayList<>(again), () -> { });
    assertEquals("Blue Wave", ((TextView) row(listed, 0).findViewById(R.id.tTheme)).getText().toString());
    // Bob has no contact theme, and his row stays empty rather than showing the default theme's
    // title.
    assertEquals("", ((TextView) row(listed, 1).findViewById(R.id.tTheme)).getText().toString());
  }

  @Test
  public void rowShowsPhotoElseFirstLetter() {
    UserContactAdapter adapter = new UserContactAdapter(
        new ArrayList<>(contacts(ViewModelProviders.of(main, factory).get(ContactsViewModel.class))), () -> { });
    View anna = row(adapter, 0);
    assertEquals(View.VISIBLE, anna.findViewById(R.id.iIcon).getVisibility());
    assertNotNull(((ImageView) anna.findViewById(R.id.iIcon)).getDrawable());
    assertEquals(View.GONE, anna.findViewById(R.id.tLetter).getVisibility());
    View bob = row(adapter, 1);
    assertEquals(View.GONE, bob.findViewById(R.id.iIcon).getVisibility());
    assertEquals(View.VISIBLE, bob.findViewById(R.id.tLetter).getVisibility());
    // Without a photo, the letter shown is the first character of the name.
    assertEquals("B", ((TextView) bob.findViewById(R.id.tLetter)).getText().toString());

    // Reinstalling with one nameless contact checks that an empty name yields an empty letter.
    IncomingCallTest.Contacts.install(new Object[] {"3", "", "999", null});
    View nameless = row(new UserContactAdapter(
        new ArrayList<>(contacts(factory.create(ContactsViewModel.class))), () -> { }), 0);
    assertEquals("", ((TextView) nameless.findViewById(R.id.tLetter)).getText().toString());
  }

  @Test
  public void failedContactsQueryShowsError() {
    // Replaces the contacts authority with a provider whose query always throws SecurityException.
    Robolectric.setupContentProvider(Denied.class, ContactsContract.AUTHORITY);
    ContactsViewModel model = factory.create(ContactsViewModel.class);
    model.getUserContactsLiveData();
    // Calling equals on the boxed constant keeps the check false, rather than throwing, while the
    // LiveData value is still null.
    await(() -> Integer.valueOf(ContactsViewModel.ERROR).equals(model.getStatusLoadingLiveData().getValue()));
  }

  /** A contacts provider that refuses, as without the contacts permission. */
  public static class Denied extends IncomingCallTest.Contacts {
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      throw new SecurityException("Permission Denial: READ_CONTACTS");
    }
  }

  private static List<UserContact> contacts(ContactsViewModel model) {
    LiveData<List<UserContact>> list = model.getUserContactsLiveData();
    // The list is filled asynchronously, so the test waits until the LiveData holds a value.
    await(() -> list.getValue() != null);
    return list.getValue();
  }

  private View row(UserContactAdapter adapter, int position) {
    // View type 0 and a FrameLayout parent give the inflated row layout params. The holder is
    // never attached to a RecyclerView.
    RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(main), 0);
    adapter.bindViewHolder(holder, position);
    return holder.itemView;
  }
}

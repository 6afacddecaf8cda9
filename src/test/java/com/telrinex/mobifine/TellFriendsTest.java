/*
 * Tests the tell-friends flow against a contacts provider registered under
 * ContactsContract.AUTHORITY. The first test ticks contacts and numbers on the contacts screen. It
 * then hands the screen's result intent back to the main screen and checks the success dialog and
 * the invitations the server received. SlowContacts holds the load at the second contact's
 * numbers. This lets the other two tests rotate the screen, or cancel and filter it, while the
 * load is still running. A fresh screen must then load the full list.
 */
package com.telrinex.mobifine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.StaleDataException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.telrinex.mobifine.activities.ContactsListActivity;
import com.telrinex.mobifine.activities.MainScreenActivity;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.tell_fiends.Contact;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 23: tell friends: contacts and numbers picked, sent with talkAboutFinJa, then dialog 25. */
public class TellFriendsTest extends AppTestCase {

	/** The phone's contacts: Amine with one number, Salma with two, Youssef with one. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each pair is a contact id and a number. Id 2 has two numbers, listed in the order the
		 * numbers dialog shows them.
		 */
		private static final String[][] PHONES = {{"1", "0661000001"}, {"2", "0662000002"}, {"2", "0522000002"}, {"3", "0663000003"}};

		/**
		 * A query on the contacts URI returns the three contacts. Any other query is taken as a
		 * phone lookup for the contact id written in its selection.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				// Read once closed, it fails as the platform's cursors do.
				MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts._ID}) {
					// MatrixCursor's move methods go through onMove, so every move on a closed
					// cursor throws.
					@Override
					public boolean onMove(int oldPosition, int newPosition) {
						if (isClosed()) throw new StaleDataException("closed");
						return true;
					}
				};
				// Columns are name, has-phone flag and id; every contact has a phone, so each one
				// gets a phone lookup.
				c.addRow(new Object[] {"Amine", 1, 1});
				c.addRow(new Object[] {"Salma", 1, 2});
				c.addRow(new Object[] {"Youssef", 1, 3});
				return c;
			}
			// Phone rows of one contact: "contact_id = N".
			String id = selection.replaceAll("\\D", "");
			MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER});
			// Matching rows keep the order of PHONES; a lookup for id 2 gives two rows, first
			// 0662000002 and then 0522000002.
			for (String[] phone : PHONES) {
				if (phone[0].equals(id)) c.addRow(phone);
			}
			return c;
		}

		@Override
		public boolean onCreate() {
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

	/** The same contacts, whose load waits at Salma's numbers until the test lets it go on. */
	public static class SlowContacts extends Contacts {
		/**
		 * Static because Robolectric creates the provider itself. openWhileLoading sets new
		 * latches for each test before the screen starts its load.
		 */
		static CountDownLatch reached, go;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only the phone lookup for contact 2 waits; every other query passes straight
			// through.
			if (selection != null && selection.endsWith("= 2")) {
				// Counted down before waiting, so the test thread can go on while this query is
				// held.
				reached.countDown();
				// The provider does not heed the interrupt of a cancelled load.
				for (long end = System.currentTimeMillis() + 10000; go.getCount() > 0 && System.currentTimeMillis() < end; ) {
					try {
						go.await(10, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
					}
				}
			}
			return super.query(uri, projection, selection, args, sort);
		}
	}

	/** Opens the contacts screen and waits until its load reached Salma. */
	private static ActivityController<ContactsListActivity> openWhileLoading() throws InterruptedException {
		// The latches are created before setup, because setup starts the load that reads them.
		Robolectric.setupContentProvider(SlowContacts.class, ContactsContract.AUTHORITY);
		SlowContacts.reached = new CountDownLatch(1);
		SlowContacts.go = new CountDownLatch(1);
		ActivityController<ContactsListActivity> screen = Robolectric.buildActivity(ContactsListActivity.class).setup();
		// Fails if the load does not reach the second contact's numbers within 10 seconds.
		assertTrue(SlowContacts.reached.await(10, TimeUnit.SECONDS));
		return screen;
	}

	/**
	 * i is a child index with no scroll offset; this works because every row fits on screen.
	 */
	private static CheckedTextView row(ListView list, int i) {
		return (CheckedTextView) list.getChildAt(i).findViewById(R.id.select_contact_checkBox);
	}

	/**
	 * Depth-first search that returns the first Button in the view tree, or null when there is
	 * none.
	 */
	private static Button button(View view) {
		if (view instanceof Button) return (Button) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button b = button(((ViewGroup) view).getChildAt(i));
				if (b != null) return b;
			}
		}
		return null;
	}

	@Test
	public void contactsAndNumbersPickedAreToldAbout() {
		// Registered before sign-in, so the contacts screen reads these rows.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		MainScreenActivity main = signIn();
		main.findViewById(R.id.main_screen_tell_friends).performClick();
		Intent pick = nextStarted(main);
		ContactsListActivity contacts = open(pick);
		ListView list = (ListView) contacts.findViewById(R.id.contact_list);
		waitFor(() -> texts(list).equals("Amine\nSalma\nYoussef\n"));

		// One number: ticked at once. Two numbers: picked in dialog 23 first.
		row(list, 0).performClick();
		assertTrue(row(list, 0).isChecked());
		// A contact with two numbers opens the numbers dialog instead of being ticked.
		row(list, 1).performClick();
		AlertDialog numbers = ShadowAlertDialog.getLatestAlertDialog();
		ListView phones = (ListView) numbers.findViewById(R.id.select_from_list_listview);
		waitFor(() -> texts(phones).equals("0662000002\n0522000002\n"));
		// Ticks only the second number, 0522000002.
		row(phones, 1).performClick();
		numbers.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so the confirm's posted update ticks the contact row before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(row(list, 1).isChecked());
		assertFalse(row(list, 2).isChecked());

		// The first Button in the window confirms the choice and closes the screen.
		button(contacts.getWindow().getDecorView()).performClick();
		assertTrue(contacts.isFinishing());
		Intent chosen = shadowOf(contacts).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
		List<Contact> told = chosen.getParcelableArrayListExtra("contacts");
		// Only the two ticked contacts are returned, in list order.
		assertEquals(2, told.size());
		assertEquals("Amine", told.get(0).getContactName());
		assertEquals("Salma", told.get(1).getContactName());
		assertTrue(told.get(1).getPhones().get(1).isSelected());

		// Hands the result back as if the contacts screen had returned, which makes the main
		// screen send the invitations.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, chosen);
		String ok = context().getString(R.string.main_screen_tell_about_ok);
		// String.valueOf keeps a dialog with no message from failing the comparison.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ok.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The expected numbers have the leading 0 replaced by 212.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Amine's one number and only the number picked for Salma.
		assertEquals(Arrays.asList("212661000001", "212522000002"), server.invitations());
	}

	@Test
	public void contactsLoadGoesOnWhenTheScreenTurns() throws InterruptedException {
		ActivityController<ContactsListActivity> screen = openWhileLoading();
		ContactsListActivity old = screen.get();
		// Recreating happens while the query is held, so the load outlives the first activity.
		screen.recreate();
		// Android closes the managed cursors of the activity it destroys; the host does not.
		for (Cursor c : shadowOf(old).getManagedCursors()) {
			c.close();
		}
		// Released only after the old cursors are closed; the load must then show the full list on
		// the new activity that screen.get() now returns.
		SlowContacts.go.countDown();
		ListView list = (ListView) screen.get().findViewById(R.id.contact_list);
		waitFor(() -> texts(list).equals("Amine\nSalma\nYoussef\n"));
	}

	@Test
	public void contactsLoadCancelledThenFilteredThenOpenedAgain() throws InterruptedException {
		ContactsListActivity contacts = openWhileLoading().get();
		// Taken before the cancel, so the test can still wait on this task after it is cancelled.
		AsyncTask<?, ?, ?> load = MobiFineActivity.currentTask;
		// Back on the progress dialog, then a filter typed while the load still runs.
		ShadowDialog.getLatestDialog().cancel();
		// Idles so the cancel's posted work has run before the filter is typed.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) contacts.findViewById(R.id.contacts_filter_edit_text)).setText("a");
		SlowContacts.go.countDown();
		waitFor(() -> load.getStatus() == AsyncTask.Status.FINISHED);
		String shown = texts(contacts.findViewById(R.id.contact_list));
		// Filter "a" must hide the third contact, whose name has no a, once the held load
		// finishes.
		assertFalse(shown, shown.contains("Youssef"));

		// A new screen must still load the full list after the cancelled load.
		ContactsListActivity again = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
		ListView loaded = (ListView) again.findViewById(R.id.contact_list);
		waitFor(() -> texts(loaded).equals("Amine\nSalma\nYoussef\n"));
	}
}

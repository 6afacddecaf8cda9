/*
 * Robolectric tests of the nick name update through its dialog. A helper clicks the main screen
 * entry and waits for the alert dialog whose title is the nick name title, since other alert
 * dialogs can be the latest one before it. One test saves a new name and checks the stored user;
 * the other sends an empty name, gets an error, and checks that the same dialog returns and
 * nothing is stored.
 */
package com.telrinex.mobifine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.telrinex.mobifine.activities.MainScreenActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 4: the nick name, from the main screen's entry through dialog 27 and updateNickName. */
public class NickNameTest extends AppTestCase {

	/** Clicks the nick name entry and gives dialog 27 once the account check shows it. */
	private static AlertDialog openNickNameDialog(MainScreenActivity main) {
		main.findViewById(R.id.main_screen_nick_name).performClick();
		String title = context().getString(R.string.nick_name_update_dialog_title);
		// Both showing and the exact title are required; a dialog shown earlier in the sign-in
		// flow would otherwise be taken.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newNickNameIsSentAndStored() {
		MainScreenActivity main = signIn();
		AlertDialog dialog = openNickNameDialog(main);
		((EditText) dialog.findViewById(R.id.nick_name)).setText("Zineb");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		String done = context().getString(R.string.nick_name_update_ok);
		// String.valueOf turns a dialog with no message into the text null, so the wait goes on
		// instead of throwing.
		waitFor(() -> done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals("Zineb", storedUser().getNickName());
	}

	@Test
	public void emptyNickNameIsRefusedAndTheDialogComesBack() {
		MainScreenActivity main = signIn();
		// The stored name is read before the attempt so the end can check it did not change.
		String before = storedUser().getNickName();
		AlertDialog dialog = openNickNameDialog(main);
		((EditText) dialog.findViewById(R.id.nick_name)).setText("");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's listener runs from the looper, so the error dialog exists only after
		// idling.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.nick_name_empty_error), shadowOf(error).getMessage().toString());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The very same dialog object comes back as the latest, with the empty name still in it.
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(dialog.isShowing());
		assertEquals(before, storedUser().getNickName());
	}
}

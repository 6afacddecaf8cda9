/*
 * Base screen that other activities extend. It supplies an Up button, a quit menu entry, one
 * managed-dialog factory keyed by Dialogs ids, and helpers for button-bar animation and location
 * checks. Subclasses call showDialog with an id: onCreateDialog builds each dialog once, and
 * onPrepareDialog refreshes the nickname field before each showing. Background work started here
 * (nickname update, route lookup) is stored in the static currentTask so the cancellable progress
 * dialog can stop it. A RESULT_QUIT result travels back through onActivityResult, so each activity
 * in the chain finishes and passes the same code to its own caller.
 */
package com.telrinex.mobifine.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.Activities;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.common.TimeOutManager;
import com.telrinex.mobifine.common.UpdateNickNameTask;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.user.User;
import com.telrinex.mobifine.itinerary.GetRouteTask;
import com.telrinex.mobifine.itinerary.ItinerarySelectionBean;
import com.sakaroz.CustomAlertDialog;

/**
 * Base activity providing the shared dialogs and helpers.
 */
public class MobiFineActivity extends ActionBarActivity {

	/*
	 * Constants
	 */
	public static final int LOCATION_PROVIDER_REQUEST_CODE = 1;
	/*
	 * UI
	 */
	private EditText nickName;
	/*
	 * Data
	 */
	protected AsyncTask<String, Void, Boolean> addReviewTask;

	/**
	 * Static, so it is shared by every activity of this type; the progress dialog's cancel
	 * listener cancels whatever task was last stored here, whichever activity started it.
	 */
	public static AsyncTask<?, ?, ?> currentTask;
	/**
	 * Static, so a single position value is shared by all activities of this class.
	 */
	public static Location location;

	/*
	 * System objects
	 */
	protected static LocationManager locationManager;

	/*
	 * Others
	 */
	protected String tag;

	/**
	 * Enables the action bar Up arrow, which onOptionsItemSelected handles as finish, and caches
	 * the application name in tag.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		tag = getText(R.string.app_name).toString();
	}

	/**
	 * Every screen offers to quit the application through dialog 0, after its own menu items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// CATEGORY_SECONDARY is passed as the ordering value, which sorts the quit entry after
		// items added with the default order.
		menu.add(Menu.NONE, R.id.quit, Menu.CATEGORY_SECONDARY, R.string.quit_application_dialog_title);
		return super.onCreateOptionsMenu(menu);
	}

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 // Up simply finishes this activity rather than navigating to a parent, so it behaves like
		 // Back; other ids fall through to the superclass so subclasses can still handle them.
		 switch (item.getItemId()) {
		 case android.R.id.home:
			 // Up button clicked; close this activity
			 finish();
			 return true;
		 case R.id.quit:
			 showDialog(Dialogs.QUIT_DIALOG_ID);
			 return true;
		 default:
			 return super.onOptionsItemSelected(item);
		 }
	 }

	/*
	 * Dialog building
	 */
	// **************************************************************************
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called once per id by the managed-dialog mechanism; the result is cached and reused by
		// later showDialog calls until removeDialog discards it, so anything that must be current
		// at each showing belongs in onPrepareDialog.
		Dialog dialog;
		switch (id) {
		// Plain error notice: OK only dismisses, and setCancelable(false) stops Back from closing
		// it, so the button is the only way out; the other dismiss-only notices below follow this
		// pattern.
		case Dialogs.CONNEXION_ERROR_DIALOG_ID:	// Connection Error
			CustomAlertDialog alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(getResources().getText(R.string.error_title));
			alertDialog.setMessage(getResources().getText(R.string.connexion_error));
			alertDialog.setCancelable(false);
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = alertDialog;
			break;
		// Same text as the connection error, but OK ends the screen with RESULT_CANCELED so the
		// caller learns the reset did not happen.
		case Dialogs.RESET_PASSWORD_CONNEXION_ERROR_DIALOG_ID:	// Connection Error, closing the activity
			alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(getResources().getText(R.string.error_title));
			alertDialog.setMessage(getResources().getText(R.string.connexion_error));
			alertDialog.setCancelable(false);
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MobiFineActivity.this.setResult(RESULT_CANCELED);
					MobiFineActivity.this.finish();
				}
			});
			dialog = alertDialog;
			break;
		// On OK, this success notice ends the screen with RESULT_OK so the activity that started
		// it can react; the subscribe and change-password cases below work the same way.
		case Dialogs.RESET_PASSWORD_OK_DIALOG_ID: // Reset password OK
			alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(getResources().getText(R.string.info_dialog_title));
			alertDialog.setMessage(getResources().getText(R.string.reset_password_ok));
			alertDialog.setCancelable(false);
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MobiFineActivity.this.setResult(RESULT_OK);
					MobiFineActivity.this.finish();
				}
			});
			dialog = alertDialog;
			break;
		case Dialogs.QUIT_DIALOG_ID: // Quit application
			alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(getResources().getText(R.string.quit_application_dialog_title));
			alertDialog.setMessage(getResources().getText(R.string.quit_application_message));
			alertDialog.setCancelable(false);
			alertDialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getText(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// When this activity runs inside a parent activity, the quit result is set on
					// the parent so it is the parent's result the caller receives; that caller
					// then sees RESULT_QUIT in onActivityResult and repeats the step.
					if (getParent() != null) {
						getParent().setResult(Activities.RESULT_QUIT);
					} else {
						setResult(Activities.RESULT_QUIT);
					}
					finish();
				}
			});
			dialog = alertDialog;
			break;
		// Shown while a network call runs; Back cancels it, but touching outside does not.
		case Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID: // Progress dialog
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialogInterface) {
					// Cancelling interrupts the task stored in currentTask and removes the cached
					// dialog so the next showDialog builds a fresh one; with no task stored, the
					// dialog closes through the normal cancel path and stays cached.
					if (currentTask != null) {
						// Cancel task & dismiss progress dialog
						currentTask.cancel(true);
						removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
					}
				}
			});
			// ProgressDialog builds its default layout when first shown, so show() is called here
			// before the custom layout is set; setting it afterwards replaces that default.
			progressDialog.show();
			progressDialog.setContentView(R.layout.custom_progress_dialog_layout);
			dialog = progressDialog;
			break;
		case Dialogs.LOCATION_ERROR_DIALOG_ID: // Location error
			alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(getResources().getText(R.string.error_title));
			alertDialog.setMessage(getResources().getText(R.string.location_error));
			alertDialog.setCancelable(false);
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = alertDialog;
			break;
		case Dialogs.ABOUT_DIALOG_ID: // About dialog
			// Full-screen dialog with a light theme and no title bar; it has no buttons and closes
			// with Back, since cancelable is left at its default.
			dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
			dialog.setContentView(R.layout.about);
			break;
		case Dialogs.REPORT_ABUSE_OK: // Report abuse OK
			alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(getResources().getText(R.string.info_dialog_title));
			alertDialog.setMessage(getResources().getText(R.string.report_abuse_ok));
			alertDialog.setCancelable(false);
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = alertDialog;
			break;
		case Dialogs.UNKNOWN_ERROR: // Unknown error
			alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(getResources().getText(R.string.error_title));
			alertDialog.setMessage(getResources().getText(R.string.unknown_error));
			alertDialog.setCancelable(false);
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = alertDialog;
			break;
		case Dialogs.ACCOUNT_CREATION_ERROR: // Account creation error
			alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(getResources().getText(R.string.error_title));
			alertDialog.setMessage(getResources().getText(R.string.account_creation_error));
			alertDialog.setCancelable(false);
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = alertDialog;
			break;
		case Dialogs.SUBSCRIBE_AUTO_RECHARGE_DEACTIVATION_OK_DIALOG_ID: // Subscribe auto recharge deactivation OK
			alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(getResources().getText(R.string.info_dialog_title));
			alertDialog.setMessage(getResources().getText(R.string.subscribe_auto_recharge_deactivation_ok));
			alertDialog.setCancelable(false);
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MobiFineActivity.this.setResult(RESULT_OK);
					MobiFineActivity.this.finish();
				}
			});
			dialog = alertDialog;
			break;
		case Dialogs.SUBSCRIBE_AUTO_RECHARGE_ACTIVATION_OK_DIALOG_ID: // Subscribe auto recharge activation OK
			alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(getResources().getText(R.string.info_dialog_title));
			alertDialog.setMessage(getResources().getText(R.string.subscribe_auto_recharge_activation_ok));
			alertDialog.setCancelable(false);
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MobiFineActivity.this.setResult(RESULT_OK);
					MobiFineActivity.this.finish();
				}
			});
			dialog = alertDialog;
			break;
		case Dialogs.SUBSCRIBE_OK_DIALOG_ID: // Subscribe OK
			alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(getResources().getText(R.string.info_dialog_title));
			alertDialog.setMessage(getResources().getText(R.string.subscribe_ok));
			alertDialog.setCancelable(false);
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MobiFineActivity.this.setResult(RESULT_OK);
					MobiFineActivity.this.finish();
				}
			});
			dialog = alertDialog;
			break;
		case Dialogs.CHANGE_PASSWORD_OK_DIALOG_ID: // Change password OK
			alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(getResources().getText(R.string.info_dialog_title));
			alertDialog.setMessage(getResources().getText(R.string.change_password_ok));
			alertDialog.setCancelable(false);
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MobiFineActivity.this.setResult(RESULT_OK);
					MobiFineActivity.this.finish();
				}
			});
			dialog = alertDialog;
			break;
		case Dialogs.UPDATE_NICKNAME_DIALOG: // Change nick name
			alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(getResources().getText(R.string.nick_name_update_dialog_title));
			alertDialog.setCancelable(true);

			// The EditText is kept in the nickName field so the OK listener and onPrepareDialog
			// can reach the same view the layout holds.
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.poi_update_nickname_layout, null, false);
			nickName = (EditText) layout.findViewById(R.id.nick_name);
			// Set nick name field
			DatabaseHelper helper = new DatabaseHelper(this);
			// Reads the user row with id 0, the single local account this code expects; the helper
			// is closed right after the read.
			User user = helper.getUserDao().queryForId(0);
			helper.close();
			nickName.setText(user.getNickName());
			alertDialog.setView(layout);

			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String nickNameStr = nickName.getText().toString();
					// An empty entry opens the NICK_NAME_MUST_BE_FILLED error, whose OK reopens
					// this dialog, so the user loops until a value is given.
					if(TextUtils.isEmpty(nickNameStr)){
						showDialog(Dialogs.NICK_NAME_MUST_BE_FILLED);
					}else{
						// The update task is kept in currentTask so the progress dialog can cancel
						// it, and it is given this activity's addReviewTask.
						currentTask = new UpdateNickNameTask(MobiFineActivity.this, nickName.getText().toString(), addReviewTask).execute();
						dialog.dismiss();
					}
				}
			});
			alertDialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = alertDialog;
			break;
		case Dialogs.NICK_NAME_MUST_BE_FILLED: // Nick name empty error
			alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(getResources().getText(R.string.error_title));
			alertDialog.setMessage(getResources().getText(R.string.nick_name_empty_error));
			alertDialog.setCancelable(false);
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Reopens the nickname dialog; onPrepareDialog then resets its field to the
					// stored nickname, so the empty text is not kept.
					showDialog(Dialogs.UPDATE_NICKNAME_DIALOG);
				}
			});
			dialog = alertDialog;
			break;
		case Dialogs.NICK_NAME_UPDATE_OK: // Nick name updated
			alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(getResources().getText(R.string.info_dialog_title));
			alertDialog.setMessage(getResources().getText(R.string.nick_name_update_ok));
			alertDialog.setCancelable(false);
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = alertDialog;
			break;
		default:
			// Unknown ids go to Activity's default implementation, which returns null, so
			// showDialog with an unknown id shows nothing.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_QUIT from a child screen marks the session disconnected and passes the same
		// result to this activity's caller, so one quit unwinds every screen in the chain.
		if (resultCode == Activities.RESULT_QUIT) {	// Exit
			// Mark the session as disconnected
			TimeOutManager.setConnected(false);
			// Send back the result
			if (getParent() != null) {
				getParent().setResult(Activities.RESULT_QUIT);
			} else {
				setResult(Activities.RESULT_QUIT);
			}
			finish();
		} else if(resultCode == Activities.RESULT_ITINERARY_PARAMETERS_OK){	// Itinerary selected
			Bundle extras = data.getExtras();
			ItinerarySelectionBean bean = (ItinerarySelectionBean) extras.getSerializable("iti_selection_bean");
			currentTask = new GetRouteTask(this, bean).execute();
		}
	}

	/**
	 * Makes the bar visible before starting the slide-up animation, since an animation on a hidden
	 * view would not be drawn.
	 */
	public void showValidationButtonBar(View buttonBar) {
		buttonBar.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(MobiFineActivity.this, R.anim.slide_up_in);
		buttonBar.startAnimation(animation);
	}
	
	public void hideValidationButtonBar(View buttonBar) {
		Animation animation = AnimationUtils.loadAnimation(MobiFineActivity.this, R.anim.slide_down_in);
		buttonBar.startAnimation(animation);
		buttonBar.setVisibility(View.GONE);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		// Runs before every showing of the cached dialog; it reloads user 0 so the field shows the
		// saved nickname, discarding any text typed in an earlier showing.
		case Dialogs.UPDATE_NICKNAME_DIALOG: // Change nick name
			DatabaseHelper helper = new DatabaseHelper(this);
			User user = helper.getUserDao().queryForId(0);
			nickName.setText(user.getNickName());
			helper.close();
			break;

		default:
			break;
		}
	}

	/**
	 * Tell if GPS and NETWORK providers are enabled
	 * @param activity : current activity
	 * @return TRUE if at least one provider is enabled
	 */
	public static boolean isLocationProviderEnabled(Activity activity) {
		// Get location manager
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Test providers
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// True when either provider is on. For example, GPS off and network on still returns true;
		// only both off gives false.
		return gpsEnabled || networkEnabled;
	}
}

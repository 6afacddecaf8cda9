/*
 * Lets the user edit the itinerary parameters held in an ItinerarySelectionBean, and clear the
 * search history and the map file cache. The bean is shared with SettingsListAdapter, so every
 * edit changes it in place and is then shown with notifyDataSetChanged. AsyncTasks count the
 * history rows, measure the cache folder and delete it, and pass their results to the adapter on
 * the UI thread. The submit button saves the parameters, returns either the bean or plain
 * RESULT_OK, and finishes the activity.
 */
package com.telrinex.mobifine.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.table.TableUtils;
import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.Activities;
import com.telrinex.mobifine.common.ConnectionRequestHandlerTask;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.common.SettingsListAdapter;
import com.telrinex.mobifine.common.TimeOutManager;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.history.HistoryEntry;
import com.telrinex.mobifine.itinerary.ItinerarySelectionBean;
import com.telrinex.mobifine.map.DownloadFileCallableTask;
import com.sakaroz.CustomAlertDialog;

import java.io.File;
import java.sql.SQLException;

public class SettingsActivity extends MobiFineActivity {

	/**
	 * The list and all the background tasks share this adapter; it holds the history count and
	 * cache size that decide whether the clear dialogs open.
	 */
	private SettingsListAdapter adapter;
	private Button submitButton;
	/**
	 * These three radio buttons are created with the ITINERARY_TYPE dialog and reused by
	 * onPrepareDialog, because the managed dialog is cached; they stay null until that dialog is
	 * first built.
	 */
	private RadioButton fastestRb;
	private RadioButton shortestRb;
	private RadioButton pedestrialRb;
	private ItinerarySelectionBean selectionBean;
	/**
	 * Opened lazily by getHelper and released in onDestroy.
	 */
	private DatabaseHelper dbHelper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itinerary_parameters_layout);

		// After a configuration change the bean kept by onRetainCustomNonConfigurationInstance is
		// reused, so unsaved edits survive; the intent extra is read only when there is none.
		selectionBean = (ItinerarySelectionBean) getLastCustomNonConfigurationInstance();

		if (selectionBean == null) {
			selectionBean = (ItinerarySelectionBean) getIntent().getSerializableExtra("iti_selection_bean");
		}

		// The flag tells the adapter whether the screen was opened before a route calculation; it
		// defaults to false when the extra is absent.
		adapter = new SettingsListAdapter(this, selectionBean, getIntent().getBooleanExtra("launch_route_calculation", false));
		submitButton = (Button) findViewById(R.id.itinerary_parameters_submit);

		ListView listView = (ListView) findViewById(R.id.itinerary_parameters_list_menu);
		listView.setHeaderDividersEnabled(true);
		listView.setFooterDividersEnabled(true);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are matched against the adapter's tag constants, so the order of the
				// list rows must agree with them.
				switch (position) {
				case SettingsListAdapter.ITINERARY_TYPE_VIEW_TAG:
					showDialog(Dialogs.ITINERARY_TYPE);
					break;
				case SettingsListAdapter.ITINERARY_TOLL_VIEW_TAG:
					// defines itinerary "with toll" or not
					selectionBean.getItineraryParameters().setToll(!selectionBean.getItineraryParameters().isToll() ? true : false);
					adapter.notifyDataSetChanged();
					break;
				case SettingsListAdapter.ITINERARY_USE_DEFAULT_SETTINGS_VIEW_TAG:
					// toggles use of default parameters
					selectionBean.getItineraryParameters().setUseDefaultSettings(!selectionBean.getItineraryParameters().isUseDefaultSettings() ? true : false);
					adapter.notifyDataSetChanged();
					break;
				// The confirmation opens only once the adapter holds a positive count; until
				// CalculateHistoryEntriesTask reports, taps depend on the adapter's initial value.
				case SettingsListAdapter.CLEAR_SEARCH_HISTORY_TAG:
					// clear search history
					if (adapter.getSearchHistoryEntriesNumber() > 0)
						showDialog(Dialogs.CLEAR_HISTORY_DIALOG_ID);
					break;
				case SettingsListAdapter.EMPTY_MAP_FILE_CACHE_TAG:
					// clear cached maps data
					if (adapter.getCacheFolderSize() > 0)
						showDialog(Dialogs.EMPTY_FILE_CACHE_DIALOG_ID);
					break;
				case SettingsListAdapter.UPDATE_NICKNAME_TAG:
				    // Dropping the reference first means currentTask afterwards holds only the
				    // connection task started below, or nothing.
				    currentTask = null;
					if (TimeOutManager.isConnected()) {
					    showDialog(Dialogs.UPDATE_NICKNAME_DIALOG);
					} else {
						// When isConnected is false, a missing stored user with id 0 starts a
						// connection request for the nickname update; if that user exists, the
						// dialog opens directly.
						if (getHelper().getUserDao().queryForId(0) == null) {
						    currentTask = new ConnectionRequestHandlerTask(SettingsActivity.this, ConnectionRequestHandlerTask.UPDATE_NICK_NAME).execute();
						} else {
							showDialog(Dialogs.UPDATE_NICKNAME_DIALOG);
						}
					}
					break;
				}
			}

		});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The parameters are saved whether or not a route calculation follows.
				selectionBean.getItineraryParameters().save(SettingsActivity.this);
				if (getIntent().getExtras().getBoolean("launch_route_calculation")) {
					// Callers that launch a route calculation get the edited bean back under the
					// same extra key it arrived with.
					Intent resultIntent = new Intent();
					resultIntent.putExtra("iti_selection_bean", selectionBean);
					setResult(Activities.RESULT_ITINERARY_PARAMETERS_OK, resultIntent);
				} else {
					setResult(RESULT_OK);
				}
				finish();
			}
		});

        // If currentTask holds a DeleteFolderTask, it is pointed at this new instance so that its
        // dialog calls reach a live activity.
        if (currentTask != null && currentTask instanceof DeleteFolderTask) {
            if (currentTask instanceof DeleteFolderTask) {
                ((DeleteFolderTask) currentTask).attach(this);
            }
        }

		// Both values load in the background, but only the folder-size task is kept in
		// currentTask.
		new CalculateHistoryEntriesTask(getHelper().getHistoryEntryDao()).execute();
		currentTask = new CalculateFolderSizeTask().execute();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// getLastCustomNonConfigurationInstance returns this bean in the next onCreate.
		return selectionBean;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		CustomAlertDialog adb;
		switch (id) {
		case Dialogs.ITINERARY_TYPE:
			adb = new CustomAlertDialog(this);
			dialog = adb;
			adb.setTitle(getResources().getText(R.string.itinerary_type_chooser_title));
			adb.setCancelable(false);
			LayoutInflater factory = LayoutInflater.from(this);
			ViewGroup v = (ViewGroup) factory.inflate(R.layout.itinerary_type_dialog_layout, null);

			fastestRb = (RadioButton) v.findViewById(R.id.fastest_rb);
			shortestRb = (RadioButton) v.findViewById(R.id.shortest_rb);
			pedestrialRb = (RadioButton) v.findViewById(R.id.pedestrial_rb);

			// itiType values 0, 1 and 2 select fastest, shortest and pedestrian; any other value
			// leaves all three unchecked.
			switch (selectionBean.getItineraryParameters().getItiType()) {
			case 0:
				fastestRb.setChecked(true);
				break;
			case 1:
				shortestRb.setChecked(true);
				break;
			case 2:
				pedestrialRb.setChecked(true);
				break;
			}

			fastestRb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking a type applies it at once and closes the dialog, so no confirm step
					// exists.
					selectionBean.getItineraryParameters().setItiType(0);
					adapter.notifyDataSetChanged();
					dismissDialog(Dialogs.ITINERARY_TYPE);
				}
			});
			shortestRb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectionBean.getItineraryParameters().setItiType(1);
					adapter.notifyDataSetChanged();
					dismissDialog(Dialogs.ITINERARY_TYPE);
				}
			});
			pedestrialRb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectionBean.getItineraryParameters().setItiType(2);
					adapter.notifyDataSetChanged();
					dismissDialog(Dialogs.ITINERARY_TYPE);
				}
			});

			adb.setView(v);

			adb.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			break;
		case Dialogs.CLEAR_HISTORY_DIALOG_ID:
			adb = new CustomAlertDialog(this);
			dialog = adb;

			adb.setTitle(getResources().getText(R.string.confirmation_dialog_title));
			adb.setMessage("Êtes vous sûr de vouloir vider l'historique de recherche ?");
			adb.setCancelable(false);

			adb.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			adb.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Removes every HistoryEntry row and then recounts, so the adapter shows 0
						// instead of the old count; an SQLException is only logged.
						TableUtils.clearTable(getHelper().getConnectionSource(), HistoryEntry.class);
						new CalculateHistoryEntriesTask(getHelper().getHistoryEntryDao()).execute();
					} catch (SQLException e) {
						Log.e(getResources().getString(R.string.app_name), e.getMessage(), e);
					}
				}
			});
			break;
		case Dialogs.EMPTY_FILE_CACHE_DIALOG_ID:
			adb = new CustomAlertDialog(this);
			dialog = adb;

			adb.setTitle(getResources().getText(R.string.confirmation_dialog_title));
			adb.setMessage("Êtes vous sûr de vouloir vider le cache ?");
			adb.setCancelable(false);

			adb.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			adb.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Keeping the task in currentTask lets a recreated activity reattach to it in
					// onCreate.
					currentTask = new DeleteFolderTask(SettingsActivity.this).execute();
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == Dialogs.ITINERARY_TYPE) {
			// The cached dialog keeps its last check state, so the buttons are set again from the
			// current itiType on each show.
			switch (selectionBean.getItineraryParameters().getItiType()) {
			case 0:
				fastestRb.setChecked(true);
				break;
			case 1:
				shortestRb.setChecked(true);
				break;
			case 2:
				pedestrialRb.setChecked(true);
				break;
			}
		} else {
			super.onPrepareDialog(id, dialog);
		}
	}

	/**
	 * Deletes depth first, because File.delete fails on a non-empty directory. It stops and
	 * returns false at the first child that cannot be deleted, leaving the rest in place; a plain
	 * file is simply deleted.
	 */
	public boolean deleteFolder(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteFolder(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Sums file lengths recursively; a directory whose listFiles returns null counts as 0. For
	 * example, a.bin of 100 bytes plus sub/b.bin of 50 bytes gives 150.
	 */
	private long folderSize(File directory) {
		long length = 0;
		if (directory.listFiles() != null) {
			for (File file : directory.listFiles()) {
				if (file.isFile())
					length += file.length();
				else
					length += folderSize(file);
			}
		}
		return length;
	}

	/**
	 * Each call made while the field is null takes one reference on the shared ORMLite helper, and
	 * onDestroy releases it.
	 */
	private DatabaseHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return dbHelper;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbHelper != null) {
			OpenHelperManager.releaseHelper();
			dbHelper = null;
		}
	}

	/**
	 * Runs deleteFolder on the cache path off the UI thread behind the progress dialog; attach
	 * replaces the activity that receives the dialog calls.
	 */
	private class DeleteFolderTask extends AsyncTask<String, Integer, Boolean> {

		private Activity activity;

		public DeleteFolderTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			activity.showDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
		}

		public void attach(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Deletes the cache root directory itself as well as its contents.
			return deleteFolder(new File(DownloadFileCallableTask.getCachePath()));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
			currentTask = null;
			// The displayed size becomes 0 whatever deleteFolder returned, so the cache row stops
			// opening its dialog.
			adapter.setCacheFolderSize(0l);
			adapter.notifyDataSetChanged();
		}

		/** A cancelled task skips onPostExecute, so the slot and the progress dialog are released here. */
		@Override
		protected void onCancelled() {
			currentTask = null;
			activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
		}
	}

	private class CalculateFolderSizeTask extends AsyncTask<String, Integer, Long> {
		@Override
		protected Long doInBackground(String... params) {
			// Walks the whole cache tree on a worker thread; the byte total reaches the adapter in
			// onPostExecute.
			return folderSize(new File(DownloadFileCallableTask.getCachePath()));
		}

		@Override
		protected void onPostExecute(Long result) {
			adapter.setCacheFolderSize(result);
			adapter.notifyDataSetChanged();
		}
	}

	private class CalculateHistoryEntriesTask extends AsyncTask<String, Integer, Long> {

		private RuntimeExceptionDao<HistoryEntry, Integer> dao;

		public CalculateHistoryEntriesTask(RuntimeExceptionDao<HistoryEntry, Integer> dao) {
			this.dao = dao;
		}

		@Override
		protected Long doInBackground(String... params) {
			// Issues a COUNT query; RuntimeExceptionDao rethrows SQL errors as unchecked
			// exceptions.
			return dao.countOf();
		}

		@Override
		protected void onPostExecute(Long result) {
			currentTask = null;
			// The long count is narrowed to int for the adapter.
			adapter.setSearchHistoryEntriesNumber(result.intValue());
			adapter.notifyDataSetChanged();
		}
	}
}

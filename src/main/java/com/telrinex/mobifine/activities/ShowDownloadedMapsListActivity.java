/*
 * Lists the stored MapEntry rows and lets the user filter them, and delete or rename one through a
 * quick-action popup. If the table is empty, onCreate shows an empty view instead. Tapping a row
 * records selectedEntry and opens the popup, whose actions open managed dialogs. Confirmed changes
 * go through the MapEntry DAO, and then notifyDataSetChanged reloads the list, finishing the
 * activity once nothing is left. Rename errors lead back to the rename dialog, and mapNameStr
 * carries the typed name between them.
 */
package com.telrinex.mobifine.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.map.MapEntry;
import com.sakaroz.CustomAlertDialog;

import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class ShowDownloadedMapsListActivity extends MobiFineActivity {

	private SearchView searchViewWidget;
	private ListView lv;
	private QuickAction mQuickAction;
	/**
	 * These action ids are given to each ActionItem and matched in MyQuickAction.
	 */
	private static final int ID_DELETE = 0;
	private static final int ID_RENAME = 1;
	private EditText mapName;
	/**
	 * Pending rename text; an empty value means the field starts from the selected entry's name.
	 */
	private String mapNameStr = "";
	/**
	 * Set on every row tap and read by the delete and rename dialogs, so they always act on the
	 * last entry tapped.
	 */
	private MapEntry selectedEntry;
	private List<MapEntry> data;
	private ArrayAdapter<MapEntry> listAdapter;
	private DatabaseHelper dbHelper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_from_list_menu);

		// Reads the whole table on the UI thread.
		data = getHelper().getMapEntryDao().queryForAll();
		// With no entries, the whole content view is replaced, so lv and listAdapter stay null;
		// the search filter in the options menu then has no adapter to use and filters nothing.
		if (data.isEmpty()) {
			// Da view para quando a lista está vazia
			LayoutInflater inflater = LayoutInflater.from(this);
			View v = inflater.inflate(R.layout.empty_view, null);
			setContentView(v);
		} else {
			lv = (ListView) findViewById(R.id.select_from_list_listview);
			listAdapter = new ArrayAdapter<MapEntry>(this, R.layout.simple_list_item, data);
			lv.setAdapter(listAdapter);
			// Type-to-filter uses the ArrayAdapter filter, which matches on each MapEntry's
			// toString.
			lv.setTextFilterEnabled(true);

			lv.setHeaderDividersEnabled(true);
			lv.setFooterDividersEnabled(true);

			// Cria os items da quick action
			ActionItem deleteMapItem = new ActionItem(ID_DELETE, getResources().getString(R.string.map_delete), getResources().getDrawable(R.drawable.ic_delete));
			ActionItem renameMapItem = new ActionItem(ID_RENAME, getResources().getString(R.string.map_rename), getResources().getDrawable(R.drawable.ic_rename));

			mQuickAction = new QuickAction(this);
			mQuickAction.setOnActionItemClickListener(new ShowDownloadedMapsListActivity.MyQuickAction());

			// Adiciona os items na quick action
			mQuickAction.addActionItem(deleteMapItem);
			mQuickAction.addActionItem(renameMapItem);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position refers to the (possibly filtered) adapter content
					selectedEntry = listAdapter.getItem(position);

					// The popup is anchored to the tapped row.
					mQuickAction.show(view);
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.actionbar_list_filter_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.menu_search);
		searchViewWidget = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchViewWidget.setQueryHint(getString(R.string.search_hint));

		searchViewWidget.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// hide keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchViewWidget.getWindowToken(), 0);
				// Returning false leaves submit handling to the SearchView itself.
				return false;

			}

			@Override
			public boolean onQueryTextChange(String newText) {
				if (listAdapter != null) {
					// Filtering runs asynchronously, and an empty query brings back the full list.
					listAdapter.getFilter().filter(newText);
				}
				return false;
			}
		});

		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		CustomAlertDialog adb;
		switch (id) {
		case Dialogs.MAP_NAME_EXISTS_DIALOG_ID:
			adb = new CustomAlertDialog(this);
			dialog = adb;
			adb.setTitle("Carte existante");
			adb.setMessage("Une Carte avec le même nom existe déjà, veuillez choisir un autre nom.");
			adb.setCancelable(false);
			adb.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK reopens the cached rename dialog, whose field still holds the rejected
					// text.
					showDialog(Dialogs.RENAME_MAP_DIALOG_ID);
				}
			});
			break;
		case Dialogs.MAP_NAME_MANDATORY_DIALOG_ID:
			adb = new CustomAlertDialog(this);
			dialog = adb;
			adb.setTitle("Erreur");
			adb.setMessage("Le nom de la carte ne peut pas être vide.");
			adb.setCancelable(false);
			adb.setCanceledOnTouchOutside(false);
			adb.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showDialog(Dialogs.RENAME_MAP_DIALOG_ID);
				}
			});
			break;
		case Dialogs.DELETE_MAP_DIALOG_ID:
			adb = new CustomAlertDialog(this);
			dialog = adb;
			adb.setTitle("Supprimer");
			adb.setMessage("Êtes vous sûr de vouloir supprimer cet élément ?");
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
					// Deletes the row by the entry's id, and the list is then reloaded from the
					// database.
					getHelper().getMapEntryDao().delete(selectedEntry);
					notifyDataSetChanged();
				}
			});
			break;
		case Dialogs.RENAME_MAP_DIALOG_ID:
			adb = new CustomAlertDialog(this);
			dialog = adb;
			adb.setTitle("Nom de la carte");
			adb.setCancelable(true);
			adb.setCanceledOnTouchOutside(false);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout v = (LinearLayout) inflater.inflate(R.layout.download_map_name_layout, null, false);
			mapName = (EditText) v.findViewById(R.id.map_name);
			// An empty mapNameStr means no pending edit, so the field starts from the selected
			// entry's name. The dialog is built anew each time rename is chosen, and cached while
			// the error dialogs 33 and 34 send the user back to it.
			if (mapNameStr.equals("")) {
				mapNameStr = selectedEntry.getName();
			}
			mapName.setText(mapNameStr);
			adb.setView(v);
			adb.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				private MapEntry entry;

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mapNameStr = mapName.getText().toString();
					// An empty field sends the user to the mandatory-name error, which leads back
					// here.
					if (TextUtils.isEmpty(mapNameStr)) {
						dialog.dismiss();
						showDialog(Dialogs.MAP_NAME_MANDATORY_DIALOG_ID);
					} else {
						// Looks for an entry that already has the new name; null means the name is
						// free and the rename is written.
						entry = DatabaseHelper.findByMapName(ShowDownloadedMapsListActivity.this, mapNameStr, getHelper().getMapEntryDao());
						if (entry == null) {
							selectedEntry.setName(mapNameStr);
							getHelper().getMapEntryDao().update(selectedEntry);
							notifyDataSetChanged();
						} else {
							// A match on the selected entry itself means the name is unchanged, so
							// nothing is written; renaming Paris to Paris finds the same id and
							// simply closes.
							if (entry.getId() != selectedEntry.getId()) {
								showDialog(Dialogs.MAP_NAME_EXISTS_DIALOG_ID);
							}
						}
					}
				}
			});
			adb.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private void notifyDataSetChanged() {
		// Reloads everything and installs a new adapter, which also drops any active filter; when
		// the last entry has been deleted, the activity finishes.
		data = getHelper().getMapEntryDao().queryForAll();
		if (data.isEmpty()) {
			finish();
		} else {
			listAdapter = new ArrayAdapter<MapEntry>(this, R.layout.simple_list_item, data);
			// lv exists here, since these dialogs open only after a row tap in a non-empty list.
			lv.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
		}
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
	 * Turns the chosen popup action into the matching dialog for selectedEntry.
	 */
	private class MyQuickAction implements QuickAction.OnActionItemClickListener {
		@Override
		public void onItemClick(QuickAction quickAction, int pos, int actionId) {
			switch (actionId) {
			case ID_DELETE:
				showDialog(Dialogs.DELETE_MAP_DIALOG_ID);
				break;
			case ID_RENAME:
				// The name dialog is built again for the entry just selected.
				mapNameStr = "";
				// Without removeDialog, showDialog would reuse the cached dialog with the previous
				// entry's text.
				removeDialog(Dialogs.RENAME_MAP_DIALOG_ID);
				showDialog(Dialogs.RENAME_MAP_DIALOG_ID);
				break;
			}
		}
	}

}

/*
 * Gathers the criteria for a POI search (a POI with its parent, an optional keyword and an
 * address) into a PoiSelectionBean, which PoiMenuListAdapter displays. Row 1 and row 4 open picker
 * activities for result, and row 2 opens a keyword dialog. onActivityResult copies each returned
 * value into the bean and refreshes the list. When isSelectionOk reports the selection complete,
 * it shows the footer bar and starts GetPoiTask by clicking the submit button itself. The bean
 * survives configuration changes, and a running GetPoiTask is attached again to the new instance.
 */
package com.telrinex.mobifine.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.Activities;
import com.telrinex.mobifine.poi.GetPoiTask;
import com.telrinex.mobifine.poi.PoiMenuListAdapter;
import com.telrinex.mobifine.poi.PoiSelectionBean;
import com.telrinex.mobifine.rest.ws.address.Address;
import com.sakaroz.CustomAlertDialog;

/**
 * Cet écran permet de saisir les critères pour une recherche POI.
 * 
 */
public class POIActivity extends MobiFineActivity {

	private PoiSelectionBean poiSelectionBean;
	private PoiMenuListAdapter adapter;
	private Button submitButton;
	private boolean showMyPosition;
	private ViewGroup footer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Configure the view.
		setContentView(R.layout.poi_menu);

		// Retrieve the current POI selection bean and restore it.
		poiSelectionBean = (PoiSelectionBean) getLastCustomNonConfigurationInstance();
		if (poiSelectionBean == null) {
			poiSelectionBean = new PoiSelectionBean();
		}

		// Retrieve references on UI elements.
		submitButton = (Button) findViewById(R.id.poi_submit);
		footer = (ViewGroup) findViewById(R.id.footer);

		ListView listView = (ListView) findViewById(R.id.poi_list_menu);

		Bundle extras = this.getIntent().getExtras();
		// The launching intent must carry extras; if the key is missing the value is false. The
		// value is only forwarded to ChooseAddressActivity.
		showMyPosition = extras.getBoolean("showMyPosition");

		if (currentTask != null && currentTask instanceof GetPoiTask) {
			((GetPoiTask) currentTask).attach(this);
		}

		adapter = new PoiMenuListAdapter(this, poiSelectionBean);
		listView.setHeaderDividersEnabled(true);
		listView.setFooterDividersEnabled(true);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Fixed row indexes of the menu adapter; clicks on any other position do nothing.
				if (position == 1) {
					Intent i = new Intent(POIActivity.this, SelectPoiActivity.class);
					startActivityForResult(i, Activities.POI_ACTIVITY_SELECT_POI_CODE);
				} else if (position == 2) {
					final LayoutInflater factory = LayoutInflater.from(POIActivity.this);
					final View alertDialogView = factory.inflate(R.layout.enter_text_dialog, null);
					final EditText enteredText = (EditText) alertDialogView.findViewById(R.id.dialog_edittext);

					CustomAlertDialog customDialog = new CustomAlertDialog(POIActivity.this);
					customDialog.setIcon(android.R.drawable.ic_dialog_info);
					customDialog.setTitle("Mot-clé");
					customDialog.setMessage("Veuillez saisir au moins trois caractères.");
					customDialog.setCancelable(false);
					customDialog.setView(alertDialogView);

					customDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String value = enteredText.getText().toString();
							// Accepts empty text, which clears the keyword, or text of at least
							// three characters after trimming. For example "ab" and three spaces
							// are ignored, while " abc " is stored untrimmed.
							if (!TextUtils.isEmpty(value) && value.trim().length() < 3) {
								// Text too short... Do not change anything.
								return;
							} else {
								// Text is ok or was cleared.
								poiSelectionBean.setKeyword(value);
								// Refreshes the menu rows so the new keyword is shown.
								adapter.notifyDataSetChanged();
							}
						}
					});

					customDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					customDialog.show();
				} else if (position == 4) {
					Intent i = new Intent(POIActivity.this, ChooseAddressActivity.class);
					Bundle b = new Bundle();
					b.putBoolean("showMyPosition", showMyPosition);
					b.putInt("windowTitle", R.string.poi_adr_menu_title);
					// The current address is passed so that the picker can start from it; the
					// chosen address comes back under the same "address" key.
					b.putSerializable("address", poiSelectionBean.getAddress());
					i.putExtras(b);
					startActivityForResult(i, Activities.POI_ACTIVITY_SELECT_ADDRESS_CODE);
				}
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task returned by execute is kept in currentTask, which onCreate checks so
				// that a recreated activity can attach to it.
				currentTask = new GetPoiTask(POIActivity.this, poiSelectionBean, false, false).execute();
			}
		});
	};

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return poiSelectionBean;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is passed to the superclass and leaves the bean
		// unchanged.
		if (resultCode == RESULT_OK) {
			// Retrieve input data from the intent.
			switch (requestCode) {
			case Activities.POI_ACTIVITY_SELECT_POI_CODE:
				// On RESULT_OK the returned intent must carry these extras.
				Bundle bundle = data.getExtras();
				poiSelectionBean.setPoi(bundle.getString("poi"));
				poiSelectionBean.setParentPoi(bundle.getString("parentPoi"));
				adapter.notifyDataSetChanged();
				break;
			case Activities.POI_ACTIVITY_SELECT_ADDRESS_CODE:
				Address address = (Address) data.getExtras().getSerializable("address");
				poiSelectionBean.setAddress(address);
				adapter.notifyDataSetChanged();
				break;
			}

			// Once the selection is complete, show the validation button bar and submit.
			if (poiSelectionBean.isSelectionOk()) {
				showValidationButtonBar(footer);
				submitButton.performClick();
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}

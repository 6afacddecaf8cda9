/*
 * Collects a start address, an arrival address, a toll option and an itinerary type, then asks for
 * a route. The choices live in one selection bean that the list adapter, the address chooser
 * results, the type dialog and GetRouteTask all read or write. That bean is handed to the next
 * instance on a configuration change, and a running GetRouteTask is reattached to it. The submit
 * bar in the footer appears only after both addresses have come back from ChooseAddressActivity
 * and they differ.
 */
package com.telrinex.mobifine.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.Activities;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.itinerary.GetRouteTask;
import com.telrinex.mobifine.itinerary.ItineraryListAdapter;
import com.telrinex.mobifine.itinerary.ItinerarySelectionBean;
import com.telrinex.mobifine.rest.ws.address.Address;
import com.telrinex.mobifine.util.DisplayUtils;
import com.sakaroz.CustomAlertDialog;

public class ItineraryActivity extends MobiFineActivity {

	private ItineraryListAdapter adapter;
	private Button submitButton;
	private ViewGroup footer;

	/**
	 * The same instance is shown by the adapter and sent to GetRouteTask, so edits made here
	 * appear in the list after notifyDataSetChanged.
	 */
	private ItinerarySelectionBean selectionBean;

	/**
	 * Each flag is set once an OK result comes back for that side. Both must be true before the
	 * submit bar is shown. Nothing here clears them.
	 */
	private boolean startAdrOk;
	private boolean arrivalAdrOk;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itinerary_menu);
		// No custom title feature: the AppCompat action bar holds the title.
		DisplayUtils.setWindowTitle(this, false, R.string.main_menu_itinerary);

		// This is the bean returned by onRetainCustomNonConfigurationInstance on the previous
		// instance, so selections survive a rotation.
		selectionBean = (ItinerarySelectionBean) getLastCustomNonConfigurationInstance();
		if (selectionBean == null) {
			selectionBean = new ItinerarySelectionBean(this);
		}

		// After recreation, a route request that is still running is pointed at this instance so
		// its callbacks reach the live activity.
		if (currentTask != null && currentTask instanceof GetRouteTask) {
			((GetRouteTask) currentTask).attach(this);
		}

		adapter = new ItineraryListAdapter(this, selectionBean);
		submitButton = (Button) findViewById(R.id.itinerary_submit);
		footer = (ViewGroup) findViewById(R.id.footer);
		ListView listView = (ListView) findViewById(R.id.itinerary_list_menu);
		listView.setHeaderDividersEnabled(true);
		listView.setFooterDividersEnabled(true);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Row positions map to actions: 1 is start, 2 is arrival, 4 is the type dialog and
				// 5 is the toll toggle. Any other row does nothing.
				if (position == 1) {
					Intent intent = new Intent(ItineraryActivity.this, ChooseAddressActivity.class);
					Bundle bundle = new Bundle();
					// Both address rows use request code 3. The "startAdr" flag is returned in the
					// result, and onActivityResult uses it to tell which side was chosen.
					bundle.putBoolean("startAdr", true);
					bundle.putInt("windowTitle", R.string.start);
					bundle.putSerializable("address", new Address(selectionBean.getStartAdr()));
					intent.putExtras(bundle);
					startActivityForResult(intent, Activities.ITINERARY_ACTIVITY_CODE);
				} else if (position == 2) {
					Intent intent = new Intent(ItineraryActivity.this, ChooseAddressActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("startAdr", false);
					bundle.putInt("windowTitle", R.string.arrival);
					bundle.putSerializable("address", new Address(selectionBean.getArrAdr()));
					intent.putExtras(bundle);
					startActivityForResult(intent, Activities.ITINERARY_ACTIVITY_CODE);
				} else if (position == 5) {
					selectionBean.getItineraryParameters().setToll(!selectionBean.getItineraryParameters().isToll());
					adapter.notifyDataSetChanged();
				} else if (position == 4) {
					// The first call builds the dialog through onCreateDialog case 4. Android
					// caches it and reuses it after that.
					ItineraryActivity.this.showDialog(Dialogs.ITINERARY_TYPE);
				}

			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// execute returns the task itself. It is stored so it can be reattached if the
				// activity is recreated.
				currentTask = new GetRouteTask(ItineraryActivity.this, selectionBean).execute();

			}
		});
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return selectionBean;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Activities.ITINERARY_ACTIVITY_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				Address adr = (Address) bundle.getSerializable("address");
				if (bundle.getBoolean("startAdr")) {
					startAdrOk = true;
					selectionBean.setStartAdr(adr.toLocAddress(this));
				} else {
					arrivalAdrOk = true;
					selectionBean.setArrAdr(adr.toLocAddress(this));
				}
				// The two addresses held by the bean are compared with Address.equals. For
				// example, if start and arrival are the same place, the bar stays hidden even
				// though both flags are true.
				if (startAdrOk && arrivalAdrOk && !selectionBean.getStartAdr().equals(selectionBean.getArrAdr())) {
					showValidationButtonBar(footer);
				}
				adapter.notifyDataSetChanged();
			} else {
				// Cancelled or failed address picks are passed to the superclass, and the flags
				// stay unchanged.
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case Dialogs.ITINERARY_TYPE:
			dialog = new CustomAlertDialog(this);
			((CustomAlertDialog) dialog).setTitle(getResources().getText(R.string.itinerary_type_chooser_title));
			// The back key cannot close this dialog. It closes only through a radio button or
			// Cancel.
			dialog.setCancelable(false);

			LayoutInflater factory = LayoutInflater.from(this);
			final ViewGroup viewItiTypes = (ViewGroup) factory.inflate(R.layout.itinerary_type_dialog_layout, null);

			RadioButton fastest_rb = (RadioButton) viewItiTypes.findViewById(R.id.fastest_rb);
			RadioButton shortest_rb = (RadioButton) viewItiTypes.findViewById(R.id.shortest_rb);
			RadioButton pedestrial_rb = (RadioButton) viewItiTypes.findViewById(R.id.pedestrial_rb);

			// itinerary types: 0 = fastest, 1 = shortest, 2 = pedestrian
			fastest_rb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectionBean.getItineraryParameters().setItiType(0);
					// The list is refreshed so its row shows the new type. dismissDialog keeps the
					// cached dialog for the next showDialog(4).
					adapter.notifyDataSetChanged();

					ItineraryActivity.this.dismissDialog(Dialogs.ITINERARY_TYPE);
				}
			});

			shortest_rb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectionBean.getItineraryParameters().setItiType(1);
					adapter.notifyDataSetChanged();

					ItineraryActivity.this.dismissDialog(Dialogs.ITINERARY_TYPE);
				}
			});

			pedestrial_rb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectionBean.getItineraryParameters().setItiType(2);
					adapter.notifyDataSetChanged();

					ItineraryActivity.this.dismissDialog(Dialogs.ITINERARY_TYPE);
				}
			});

			((CustomAlertDialog) dialog).setView(viewItiTypes);

			((CustomAlertDialog) dialog).setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.cancel),
					new DialogInterface.OnClickListener() {
						// Cancel closes the dialog and leaves the stored itinerary type unchanged.
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			break;
		default:
			// Any other dialog id is handled by the superclass.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}

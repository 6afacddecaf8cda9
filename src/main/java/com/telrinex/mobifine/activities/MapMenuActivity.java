/*
 * Opens ChooseAddressActivity straight away, then shows the chosen address on a map as a single
 * POI in ShowPoiMapActivity. Both child activities use request code 11, so results from both come
 * back through the same branch. A RESULT_CANCELED from either one ends this activity with the same
 * result.
 */
package com.telrinex.mobifine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.Activities;
import com.telrinex.mobifine.rest.ws.address.Address;
import com.telrinex.mobifine.rest.ws.poi.POI;

import org.osmdroid.util.GeoPoint;

public class MapMenuActivity extends MobiFineActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntent().getExtras();

		Intent intent = new Intent(this, ChooseAddressActivity.class);
		Bundle bundle = new Bundle();
		// The address chooser starts from an empty Address and shows the map menu title.
		bundle.putBoolean("showMyPosition", false);
		bundle.putSerializable("address", new Address());
		bundle.putSerializable("windowTitle", R.string.main_menu_map);
		intent.putExtras(bundle);
		// A recreated activity finds its child screen still open, so it starts none again.
		if (savedInstanceState == null) {
			startActivityForResult(intent, Activities.MAP_MENU_ACTIVITY_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Activities.MAP_MENU_ACTIVITY_CODE:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, ShowPoiMapActivity.class);
				Address address = (Address) data.getSerializableExtra("address");
				GeoPoint position = new GeoPoint(address.getLatitude(), address.getLongitude());
				intent.putExtra("position", (Parcelable) position);

				POI poi = new POI();
				// If street is "S" and city is "C", the title becomes "S , C". A null or empty
				// street gives just "C".
				poi.setTitle(!TextUtils.isEmpty(address.getStreet()) ? address.getStreet() + " , " + address.getCity()
						: address.getCity());

				poi.setLa(address.getLatitude());
				poi.setLo(address.getLongitude());

				intent.putExtra("position", (Parcelable) new GeoPoint(poi.getLa(), poi.getLo()));
				intent.putExtra("favMode", false);
				intent.putExtra("myPositionSelected", false);
				intent.putExtra("proxyMode", false);
				intent.putExtra("poi_index", -1);
				// The map receives exactly one POI. The index is -1 and augmented reality is
				// hidden.
				intent.putExtra("pois", new Parcelable[] { poi });
				intent.putExtra("hideAugmentedReality", true);
				startActivityForResult(intent, Activities.MAP_MENU_ACTIVITY_CODE);
			} else if (resultCode == RESULT_CANCELED) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
		// The superclass receives every result, including ones already handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Shows the day's prayer times for a city and lets the user share them, search nearby mosques or
 * pick another city. onCreate reads a serialized prayer-time result and a location from the
 * launching Intent, fills the six time fields from the bean's label-to-time map, and copies the
 * location's coordinates into searchAddress for the mosque search. The options menu either opens a
 * filterable city dialog, built from a bundled asset file, or sends the displayed times as plain
 * text through a share chooser. Choosing a city starts GetPrayerTimeTask for that city's
 * coordinates and closes the dialog; the task handle is kept in the inherited currentTask.
 */
package com.telrinex.mobifine.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.CustomFilterArrayAdapter;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.database.city.City;
import com.telrinex.mobifine.poi.GetPoiTask;
import com.telrinex.mobifine.poi.PoiSelectionBean;
import com.telrinex.mobifine.prayer_time.GetPrayerTimeTask;
import com.telrinex.mobifine.prayer_time.PrayerTimeBean;
import com.telrinex.mobifine.rest.ws.address.Address;
import com.telrinex.mobifine.rest.ws.address.AddressType;
import com.telrinex.mobifine.rest.ws.map.LocAdress;
import com.telrinex.mobifine.rest.ws.prayer_time.Yl_PrayerTimeResult;
import com.sakaroz.CustomAlertDialog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PrayerTimeActivity extends MobiFineActivity {

  /**
   * Location passed in the "address" extra; its latitude, longitude and type are copied into
   * searchAddress during onCreate.
   */
  private LocAdress currentAddress;
  /**
   * Prayers HashMap where key is the prayer label and the value is the prayer
   * time of the day.
   */
  private HashMap<String, String> prayers;

  /**
   * Source of the city name and the prayers map; the share text is built from it too.
   */
  private PrayerTimeBean prayerTimeBean;

  private TextView cityName;
  private TextView todaysDate;
  private TextView fajrTime;
  private TextView shoroukTime;
  private TextView dohrTime;
  private TextView asrTime;
  private TextView maghrebTime;
  private TextView ichaeTime;

  /**
   * Built once in onCreate from currentAddress and reused as the anchor point on every mosque
   * search click.
   */
  private Address searchAddress;

  private Button findMosqueBtn;

  /**
   * One formatter for the on-screen date, the share body and the share subject, so all three
   * always show the same day in the same form.
   */
  SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.prayer_time_activity);

    // The extras must carry both "result" and "address"; the rest of onCreate dereferences them
    // without checks.
    Bundle b = this.getIntent().getExtras();
    Yl_PrayerTimeResult result =
        (Yl_PrayerTimeResult) b.getSerializable("result");
    this.prayerTimeBean = result.getPrayerTimeBean();
    prayers = this.prayerTimeBean.getPrayers();
    this.currentAddress = (LocAdress) b.getSerializable("address");
    this.searchAddress = new Address();
    searchAddress.setLatitude(currentAddress.getLa());
    searchAddress.setLongitude(currentAddress.getLo());
    searchAddress.setType(currentAddress.getType());

    cityName = (TextView) findViewById(R.id.cityName);
    cityName.setText(this.prayerTimeBean.getCityName());

    todaysDate = (TextView) findViewById(R.id.todaysDate);
    todaysDate.setText(sdf.format(new Date()));

    fajrTime = (TextView) findViewById(R.id.fajrTime);
    shoroukTime = (TextView) findViewById(R.id.shoroukTime);
    dohrTime = (TextView) findViewById(R.id.dohrTime);
    asrTime = (TextView) findViewById(R.id.asrTime);
    maghrebTime = (TextView) findViewById(R.id.maghrebTime);
    ichaeTime = (TextView) findViewById(R.id.ichaeTime);

    // These keys must match exactly the labels used in the bean's map; the share text in
    // onOptionsItemSelected reads the same six keys.
    fajrTime.setText(prayers.get("Fajr"));
    shoroukTime.setText(prayers.get("Shorouk"));
    dohrTime.setText(prayers.get("Dohr"));
    asrTime.setText(prayers.get("Asr"));
    maghrebTime.setText(prayers.get("Maghreb"));
    ichaeTime.setText(prayers.get("Ichae"));

    findMosqueBtn = (Button) findViewById(R.id.findMosqueBtn);
    findMosqueBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Each click builds a new selection for "Mosque" at searchAddress and starts a new
        // GetPoiTask, replacing whatever currentTask held.
        PoiSelectionBean poiSelectionBean =
            new PoiSelectionBean("Mosque", "",
                true);
        poiSelectionBean.setAddress(searchAddress);
        currentTask = new GetPoiTask(PrayerTimeActivity.this, poiSelectionBean, true, false)
            .execute();
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.prayer_time_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Stays false only on the default branch when the superclass does not handle the item either.
    boolean handled = false;
    switch (item.getItemId()) {
    case R.id.selectCity:
      // With managed dialogs, the first showDialog(38) calls onCreateDialog(38) and the result is
      // cached, so the city list is read from assets only once and reused on later opens.
      showDialog(Dialogs.CHOOSE_CITY_DIALOG_ID);
      handled = true;
      break;
    case R.id.sharePrayerTime:
      // Body layout: a line with the prayer_time_of text and the city, a line with the date, then
      // six lines of "label : time" in prayer order; the last line has no trailing newline.
      String shareBody = getString(R.string.prayer_time_of) + " "
          + prayerTimeBean.getCityName() + "\n";
      shareBody = shareBody + sdf.format(new Date()) + "\n";
      shareBody =
          shareBody + getString(R.string.prayer_time_fajr) + " : "
              + prayers.get("Fajr") + "\n";
      shareBody =
          shareBody + getString(R.string.prayer_time_shorouk) + " : "
              + prayers.get("Shorouk") + "\n";
      shareBody =
          shareBody + getString(R.string.prayer_time_dohr) + " : "
              + prayers.get("Dohr") + "\n";
      shareBody =
          shareBody + getString(R.string.prayer_time_asr) + " : "
              + prayers.get("Asr") + "\n";
      shareBody =
          shareBody + getString(R.string.prayer_time_maghreb) + " : "
              + prayers.get("Maghreb") + "\n";
      shareBody =
          shareBody + getString(R.string.prayer_time_ichae) + " : "
              + prayers.get("Ichae");

      // Subject is the heading text, a space, the city, then the date in parentheses with no space
      // before it.
      String subject =
          getString(R.string.prayer_time_of) + " "
              + prayerTimeBean.getCityName() + "(" + sdf.format(new Date())
              + ")";

      Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
      sharingIntent.setType("text/plain");
      sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
      sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
      startActivity(Intent.createChooser(sharingIntent, getResources()
          .getString(R.string.share_with)));
      handled = true;
      break;
    default:
      // Any other item is left to MobiFineActivity, whose result becomes the return value.
      handled = super.onOptionsItemSelected(item);
      break;
    }
    return handled;
  }

  /**
   * Returns the dialog.
   */
  protected Dialog onCreateDialog(int id) {
    // Only id 38 is built here; every other id is delegated to the superclass.
    Dialog dialogResult = null;
    switch (id) {
    case Dialogs.CHOOSE_CITY_DIALOG_ID:
      CustomAlertDialog citiesListDialog = new CustomAlertDialog(this);
      dialogResult = citiesListDialog;
      citiesListDialog.setTitle("Villes");
      citiesListDialog.setCancelable(true);
      citiesListDialog.setCanceledOnTouchOutside(false);
      // The view is created together with the dialog, so the asset file is read each time the
      // dialog itself is created, not each time it is shown.
      citiesListDialog.setView(getCitiesDialogView(id));
      citiesListDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources()
          .getText(R.string.cancel), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
      break;
    default:
      dialogResult = super.onCreateDialog(id);
    }
    return dialogResult;
  }

  /**
   * Builds the city picker: one City per line of the prayer_time_cities.txt asset, shown through a
   * filterable adapter with a text box above the list. If reading fails partway, the error is
   * logged and the lines already read are still shown, so the list can be partial or empty.
   * dialogId is captured so the click handler can dismiss this same dialog.
   */
  private View getCitiesDialogView(final int dialogId) {
    LayoutInflater factory =
        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    LinearLayout dialogView =
        (LinearLayout) factory.inflate(R.layout.filter_list_layout, null,
            false);

    ListView listView = (ListView) dialogView.findViewById(R.id.list_view);
    List<City> cities = new ArrayList<City>();
    // Read the cities from file.
    try {
      InputStream is = getAssets().open("prayer_time_cities.txt");
      DataInputStream in = new DataInputStream(is);
      BufferedReader br = new BufferedReader(new InputStreamReader(in));
      String strLine;
      while ((strLine = br.readLine()) != null) {
        // Each raw line is handed to the City constructor; blank or duplicate lines become entries
        // as well, since nothing skips them.
        City city = new City(strLine);
        cities.add(city);
      }
      // Closing the underlying stream after the loop only happens on success; an exception skips
      // these calls.
      is.close();
      in.close();
    } catch (Exception e) {// Catch exception if any
      Log.e(this.getText(R.string.app_name).toString(), e.getMessage(), e);
    }
    // The adapter gets a fixed array snapshot; filtering works on that array, not on the cities
    // list.
    final CustomFilterArrayAdapter<City> adapter =
        new CustomFilterArrayAdapter<City>(this, R.layout.simple_list_item,
            cities.toArray(new City[cities.size()]));
    listView.setAdapter(adapter);
    listView.setTextFilterEnabled(true);
    listView.setHeaderDividersEnabled(true);
    listView.setFooterDividersEnabled(true);

    listView.setEmptyView(findViewById(android.R.id.empty));

    listView
        .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position,
              long id) {
            // The City comes from the tapped row's tag rather than from position, so it stays
            // correct while the filter has reordered or shortened the list.
            City city = (City) view.getTag();
            LocAdress loc = new LocAdress();
            loc.setType(AddressType.LatLong);
            loc.setLa(city.getLatitude());
            loc.setLo(city.getLongitude());
            loc.setName(city.getName());
            // The LocAdress passed to the task carries the city's coordinates and name, the same
            // fields onCreate reads from the "address" extra.
            currentTask = new GetPrayerTimeTask(PrayerTimeActivity.this, loc,
                true).execute();
            // Dismissing rather than removing keeps the cached dialog, along with its current
            // filter text, for the next time the menu opens it.
            dismissDialog(dialogId);
          }
        });
    EditText categoryFilter =
        (EditText) dialogView.findViewById(R.id.filter_edit_text);
    categoryFilter.setVisibility(View.VISIBLE);
    // Every edit re-filters the adapter through CitiesSearchTextWatcher.
    categoryFilter.addTextChangedListener(new CitiesSearchTextWatcher(adapter));
    return dialogView;
  }

  /**
   * Forwards the filter text's contents to the city adapter once each edit is complete; the other
   * two callbacks are left empty.
   */
  private class CitiesSearchTextWatcher implements TextWatcher {
    private CustomFilterArrayAdapter<City> adapter;

    public CitiesSearchTextWatcher(CustomFilterArrayAdapter<City> adapter) {
      this.adapter = adapter;
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Filter.filter runs asynchronously and publishes its own results, so the notify call that
      // follows does not wait for the new matches.
      adapter.getFilter().filter(s.toString());
      adapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {
      // Nothing to do
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Nothing to do
    }

  }

}

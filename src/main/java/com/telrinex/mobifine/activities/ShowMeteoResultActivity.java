/*
 * Fills the weather screen from the Yl_MeteoResult serialized in the intent under "meteoResult".
 * The first Yl_CMeteoInfo drives the current-conditions views, and each later entry fills one
 * forecast slot through setForecastInfo. Images, description text and forecast views are all
 * looked up by name with getIdentifier. Resource names must therefore match the lower-cased image
 * and wind-direction codes, and the layout must use the forecast_dayN_* id pattern.
 */
package com.telrinex.mobifine.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.rest.ws.meteo.Yl_CMeteoInfo;
import com.telrinex.mobifine.rest.ws.meteo.Yl_MeteoResult;
import com.telrinex.mobifine.util.Day;

import java.text.MessageFormat;
import java.util.Calendar;

public class ShowMeteoResultActivity extends MobiFineActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		// Afficher vue portrait ou landscape		    
		final Display display = getWindowManager().getDefaultDisplay();
		// A rotation of 90 or 270 picks meteo_result_menu_portrait; 0 or 180 picks
		// meteo_result_menu.
		if(display.getOrientation() == Surface.ROTATION_270 || display.getOrientation() == Surface.ROTATION_90) {
			setContentView(R.layout.meteo_result_menu_portrait);
		} else {
			setContentView(R.layout.meteo_result_menu);
		}
		
		Yl_MeteoResult meteoResult = (Yl_MeteoResult) getIntent().getExtras().getSerializable("meteoResult");
		Yl_CMeteoInfo[] infos = meteoResult.getMeteo();
		// Index 0 holds the current conditions, so the array needs at least one entry.
		Yl_CMeteoInfo info = infos[0];
		ImageView imageView = (ImageView) findViewById(R.id.meteo_main_img);
		// The same lower-cased image code names both a drawable and a string resource.
		// getIdentifier returns 0 when no resource has that name.
		int id = getResources().getIdentifier(info.getImage().toLowerCase(), "drawable", getPackageName());
		imageView.setImageResource(id);
		TextView textView = (TextView) findViewById(R.id.meteo_main_city);
		textView.setText(info.getStation());
		TextView descriptionTextView = (TextView) findViewById(R.id.meteo_main_description);
		id = getResources().getIdentifier(info.getImage().toLowerCase(), "string", getPackageName());
		Log.d(tag, "id = " + id);
		Log.d(tag, info.getImage().toLowerCase());
		descriptionTextView.setText(id);
		descriptionTextView.setSelected(true);
		TextView tempTextView = (TextView) findViewById(R.id.meteo_main_temp);
		tempTextView.setText(MessageFormat.format(getString(R.string.meteo_degree), info.getCurrentTemperature()));
		TextView humidityTextView = (TextView) findViewById(R.id.meteo_main_humidity);
		humidityTextView.setText(MessageFormat.format(getString(R.string.meteo_humidity), info.getHumidity()));
		TextView pressureTextView = (TextView) findViewById(R.id.meteo_main_pressure);
		pressureTextView.setText(MessageFormat.format(getString(R.string.meteo_pressure), info.getPressure()));
		// Visibility is optional: a null or blank value leaves its view untouched. Otherwise it is
		// parsed as an integer and integer-divided by 1000, so "4500" gives 4.
		if (info.getVisibility() != null && !"".equals(info.getVisibility().trim())) {
			TextView visibilityTextView = (TextView) findViewById(R.id.meteo_main_visibility);
			visibilityTextView.setText(MessageFormat.format(getString(R.string.meteo_visibility), Integer.parseInt(info.getVisibility())/1000));
		}
		TextView windTextView = (TextView) findViewById(R.id.meteo_main_wind);
		windTextView.setText(MessageFormat.format(getString(R.string.meteo_wind), info.getWindSpeed()));		
		ImageView windImageView = (ImageView) findViewById(R.id.meteo_main_wind_direction_img);
		id = getResources().getIdentifier(info.getWindDirection().toLowerCase(), "drawable", getPackageName());
		windImageView.setImageResource(id);
		
		// day starts at today's day of week, and one nextDay() call is used up before the loop.
		// Entry 1 therefore gets the second call's result, entry 2 the third, and so on.
		Calendar today = Calendar.getInstance();
		Day day = new Day(today.get(Calendar.DAY_OF_WEEK),this);
		day.nextDay();
		for (int i = 1;i < infos.length;i++) {
			setForecastInfo(infos[i],i, day.nextDay());
		}
	}
	/**
	 * Fills forecast slot index from the views forecast_day<index>_img, _max_temp, _min_temp and
	 * _text. The layout needs these ids for every index from 1 to infos.length - 1.
	 */
	private void setForecastInfo(Yl_CMeteoInfo info, int index, String day) {
		ImageView dayImage;
		int id = getResources().getIdentifier("forecast_day" + index + "_img", "id", getPackageName());
		dayImage = (ImageView) findViewById(id);
		id = getResources().getIdentifier(info.getImage().toLowerCase(), "drawable", getPackageName());
		dayImage.setImageResource(id);
		TextView maxTempView = null;
		id = getResources().getIdentifier("forecast_day" + index + "_max_temp", "id", getPackageName());
		maxTempView = (TextView) findViewById(id);
		maxTempView.setText(MessageFormat.format(getString(R.string.meteo_degree), info.getMaxTemperature()));
		TextView minTempView = null;
		id = getResources().getIdentifier("forecast_day" + index + "_min_temp", "id", getPackageName());
		minTempView = (TextView) findViewById(id);
		minTempView.setText(MessageFormat.format(getString(R.string.meteo_degree), info.getMinTemperature()));
		TextView dayView = null;
		id = getResources().getIdentifier("forecast_day" + index + "_text", "id", getPackageName());
		dayView = (TextView) findViewById(id);
		// Only the first three characters of the day name are shown, so day must be at least three
		// characters long.
		dayView.setText(day.substring(0, 3));
	}
}

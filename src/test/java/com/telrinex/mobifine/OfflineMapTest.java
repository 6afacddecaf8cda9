/*
 * Robolectric tests of the offline map download, run with paid() on. The user's position is set,
 * the download screen opened from the main screen, and the area drawn by dispatching raw touch
 * events to the map's tile view. The first test downloads a small area, reads the summary dialog,
 * checks tile files in the cache folder and names the map, which lands as one row in the map
 * table. The second zooms out so far that the area is over the size limit, then clears it; in
 * both, the next button is only enabled for a drawn area within the limit.
 */
package com.telrinex.mobifine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.telrinex.mobifine.activities.DownloadMapActivity;
import com.telrinex.mobifine.activities.MainScreenActivity;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.map.MapEntry;
import com.telrinex.mobifine.map.DownloadFileCallableTask;
import com.telrinex.mobifine.map.view.MapView;
import com.telrinex.mobifine.map.view.TileView;
import com.robert.maps.applib.utils.Ut;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 21: download an offline map area: area drawn on the map, size estimate, tiles, name (gated). */
public class OfflineMapTest extends AppTestCase {

	@Override
	protected boolean paid() {
		return true;
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time and event time are both now; only the action and position differ between
		// calls.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A dialog button, whose listener runs once the main looper has its message. */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// The button's listener is run through the main looper, so the next dialog exists only
		// after idling.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	public void downloadsTheTilesOfASmallAreaAndSavesItUnderAName() {
		MainScreenActivity main = signIn();
		locate(LAT, LON);
		main.findViewById(R.id.main_screen_download_map).performClick();
		Intent intent = nextStarted(main);
		// The screen gets the latitude in millionths of a degree as an int; the tolerance of 1
		// covers the truncating cast.
		assertEquals((int) (LAT * 1E6), intent.getIntExtra("Latitude", 0), 1);
		DownloadMapActivity download = open(intent);
		TextView size = (TextView) download.findViewById(R.id.download_size_text);
		String noArea = size.getText().toString();

		// A finger drawn 30 pixels across the map at zoom 13 (some 500 m) makes the area.
		TileView map = ((MapView) download.findViewById(R.id.map)).getTileView();
		// The tile view has no size until layout, and its center is needed next.
		waitFor(() -> map.getWidth() > 0);
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
		touch(map, MotionEvent.ACTION_DOWN, x, y);
		touch(map, MotionEvent.ACTION_MOVE, x + 15, y + 15);
		// The area spans from the down point to the up point, here 30 pixels along each axis.
		touch(map, MotionEvent.ACTION_UP, x + 30, y + 30);
		assertNotEquals(noArea, size.getText().toString());
		// The estimate is shown as an approximate size in kilobytes, with digits, dots or commas.
		assertTrue(size.getText().toString(), size.getText().toString().matches("\u2248 [\\d.,]+ Ko"));
		View next = download.findViewById(R.id.next);
		assertTrue(next.isEnabled());

		next.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Fichier(s) téléchargé(s)"));
		AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(message(summary), message(summary).endsWith("fichier(s) en erreur : 0"));
		// The tile under the area at zoom 13 is in the cache, and so is the whole world's tile.
		int tx = (int) ((LON + 180) / 360 * (1 << 13));
		assertTrue(new File(DownloadFileCallableTask.getCachePath(), "13/" + tx).isDirectory());
		// The tile at zoom 0, column 0, row 0 must be a file with content.
		assertTrue(new File(DownloadFileCallableTask.getCachePath(), "0/0/0.png.tile").length() > 0);

		press(summary, AlertDialog.BUTTON_POSITIVE);
		// Confirming the summary brings up the naming dialog.
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) name.findViewById(R.id.map_name)).setText("Casa centre");
		press(name, AlertDialog.BUTTON_POSITIVE);
		// A fresh helper reads the table the screen wrote to and is closed right after.
		DatabaseHelper helper = new DatabaseHelper(context());
		List<MapEntry> maps = helper.getMapEntryDao().queryForAll();
		helper.close();
		assertEquals(1, maps.size());
		assertEquals("Casa centre", maps.get(0).getName());
		// Saving the map leaves the download screen open.
		assertFalse(download.isFinishing());
	}

	@Test
	public void anAreaOverTheSizeLimitCannotBeDownloaded() {
		MainScreenActivity main = signIn();
		locate(LAT, LON);
		main.findViewById(R.id.main_screen_download_map).performClick();
		DownloadMapActivity download = open(nextStarted(main));
		MapView mapView = (MapView) download.findViewById(R.id.map);
		TileView map = mapView.getTileView();
		waitFor(() -> map.getWidth() > 0);
		// Zoomed out to 8, the whole view covers some 200 km: far over 60 Mo of tiles.
		ZoomControls zoom = null;
		// The zoom controls are looked up among the map view's direct children.
		for (int i = 0; i < mapView.getChildCount(); i++) {
			if (mapView.getChildAt(i) instanceof ZoomControls) zoom = (ZoomControls) mapView.getChildAt(i);
		}
		// From zoom 13, five presses of the first button reach 8.
		for (int i = 0; i < 5; i++) {
			zoom.getChildAt(0).performClick();
		}
		assertEquals(8, map.getZoomLevel());
		// The drag covers the whole view but a 5 pixel border.
		touch(map, MotionEvent.ACTION_DOWN, 5, 5);
		touch(map, MotionEvent.ACTION_UP, map.getWidth() - 5, map.getHeight() - 5);
		TextView size = (TextView) download.findViewById(R.id.download_size_text);
		// Over the limit, the estimate is in megabytes or gigabytes.
		assertTrue(size.getText().toString(), size.getText().toString().matches("\u2248 [\\d.,]+ [MG]o"));
		View next = download.findViewById(R.id.next);
		assertFalse(next.isEnabled());

		// Clear empties the area; next stays off until a new one is drawn.
		download.findViewById(R.id.clear).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The emptied area shows the text the size formatter gives for zero.
		assertEquals(Ut.formatSize(0.0), size.getText().toString());
		assertFalse(next.isEnabled());
	}
}

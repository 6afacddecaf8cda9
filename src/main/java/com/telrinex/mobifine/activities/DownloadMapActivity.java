/*
 * Lets the user select a rectangular map area, shows an estimate of its download size, downloads
 * every tile in that area for each zoom level of the display tile source, and then saves the area
 * under a name in the database. The two corners of the selection are kept by the area overlay as a
 * four-int array. The submit button hands a tile iterator over that array to a background task
 * running on a two-thread pool. The task reports each tile back through the synchronized notify
 * methods, and these drive the progress dialog. When every tile is counted, a chain of managed
 * dialogs follows: summary, map name, then either an empty-name error or an overwrite prompt.
 */
package com.telrinex.mobifine.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.map.MapEntry;
import com.telrinex.mobifine.map.DownloadProgressListener;
import com.telrinex.mobifine.map.DownloadSizeUpdateListener;
import com.telrinex.mobifine.map.DownloadTilesTask;
import com.telrinex.mobifine.map.TelrinexTileSource;
import com.telrinex.mobifine.map.TileIterator;
import com.telrinex.mobifine.map.view.MapView;
import com.telrinex.mobifine.map.view.TileViewOverlay;
import com.robert.maps.applib.downloader.AreaSelectorOverlay;
import com.robert.maps.applib.tileprovider.TileProviderInet;
import com.robert.maps.applib.tileprovider.TileSource;
import com.robert.maps.applib.utils.Ut;
import com.sakaroz.CustomAlertDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.andnav.osm.util.GeoPoint;
import org.andnav.osm.views.util.Util;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;

public class DownloadMapActivity extends MobiFineActivity implements DownloadProgressListener, DownloadSizeUpdateListener{		
	/**
	 * Source handed to the download task: zoom 0 to 18, 256-pixel PNG tiles, base URL taken from
	 * resources.
	 */
	private TelrinexTileSource tileSource;
	/**
	 * Source shown on the map; its zoom range and tile length also drive the tile count and the
	 * size estimate.
	 */
	private TileSource mTileSource;
	private AreaSelectorOverlay mAreaSelectorOverlay;
	private ProgressDialog mProgressDialog;
	private MapView mMap;
	private TextView downloadTxt;
	private Button submit;
	private Button clear;
	private EditText mapName;
	/**
	 * Counters for the current download. updateProgressDialog treats the download as finished once
	 * success + error + cache equals tilesToBeDownloaded.
	 */
	private int tilesToBeDownloaded = 0;
	private int tilesDownloadError = 0;
	private int tilesDownloadSuccess = 0;
	private int tilesFoundInCache = 0;
	/**
	 * Name typed in the name dialog, kept so that reopening the dialog after an error or a refused
	 * overwrite shows it again. It is cleared only after a save.
	 */
	private String mapNameStr = "";
	private DatabaseHelper dbHelper = null;
	/**
	 * Row found or created for the typed name; it is held between the name dialog and the
	 * overwrite dialog.
	 */
	private MapEntry entry;
	private PowerManager.WakeLock myWakeLock;
	/**
	 * Pool for the current download; it is replaced on each submit.
	 */
	private ExecutorService executorService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_selector);

		submit = (Button) findViewById(R.id.next);
		clear = (Button) findViewById(R.id.clear);
		downloadTxt = (TextView) findViewById(R.id.download_size_text);
		mMap = (MapView) findViewById(R.id.map);
		mMap.displayZoomControls(1);
		mMap.addScaleBar(this);
		mMap.setLongClickable(false);

		tileSource = new TelrinexTileSource(TileSourceFactory.MAPNIK, "Telrinex",
				ResourceProxy.string.unknown, 0, 18, 256, ".png", getResources().getString(R.string.map_tiles_provider_url));

		// Features definition
		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Posted to the views so the reset size text and the disabled button are applied
				// on their UI thread.
				mAreaSelectorOverlay.clearArea(mMap.getTileView());
				downloadTxt.post(new Runnable(){
					public void run()
					{
						downloadTxt.setText(Ut.formatSize(0.0));
						downloadTxt.setBackgroundResource(R.color.mtgrey);
					}
				});
				
				submit.post(new Runnable(){
					public void run()
					{
						submit.setEnabled(false);
					}
				});
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					int[] coordArr = mAreaSelectorOverlay.getCoordArr();				
					// Counters are reset before the total is computed, so progress from an earlier
					// run can't count toward this one.
					tilesDownloadSuccess = tilesFoundInCache = tilesDownloadError = 0;
					tilesToBeDownloaded = getTileCount(coordArr);
					
					executorService = Executors.newFixedThreadPool(2);
					// currentTask is not declared in this class; it is cancelled in
					// onSaveInstanceState and when the progress dialog is cancelled.
					currentTask = new DownloadTilesTask(DownloadMapActivity.this, new TileIterator(coordArr, mTileSource), tileSource, DownloadMapActivity.this, executorService).execute();
			}
		});

		try {
			// If this constructor throws, only the stack trace is printed and mTileSource keeps
			// its previous value.
			mTileSource = new com.robert.maps.applib.tileprovider.TileSource(this, "telrinex");
			mMap.setTileSource(mTileSource);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mAreaSelectorOverlay = new AreaSelectorOverlay(this);
		mMap.getOverlays().add(mAreaSelectorOverlay);

		if (savedInstanceState != null) {
			mMap.getController().setZoom(savedInstanceState.getInt("zoom_level"));
			mMap.getController().setCenter(
					new GeoPoint(savedInstanceState.getInt("latitude"), savedInstanceState
							.getInt("longitude")));

			GeoPoint[] p = new GeoPoint[2];

			// The array holds two corners as E6 integer pairs: indices 0 and 1 are the first
			// corner, 2 and 3 the second.
			int[] coordArr = savedInstanceState.getIntArray("coordArr");
			p[0] = new GeoPoint(coordArr[0], coordArr[1]);
			p[1] = new GeoPoint(coordArr[2], coordArr[3]);

			mAreaSelectorOverlay.Init(this, mMap.getTileView(), p);
		} else {
			// On a fresh start the intent must carry extras; ZoomLevel is read with no default,
			// and the selection starts as two points at (0, 0).
			mMap.getController().setZoom(getIntent().getExtras().getInt("ZoomLevel"));
			mMap.getController().setCenter(new GeoPoint(getIntent().getExtras().getInt("Latitude", 0),getIntent().getExtras().getInt("Longitude", 0)));

			GeoPoint[] p = { new GeoPoint(0, 0), new GeoPoint(0, 0) };
			mAreaSelectorOverlay.Init(this, mMap.getTileView(), p);
		}
		// Sets the initial estimate and decides whether submit starts enabled.
		updateDownloadSizeText();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		final PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
    	// A new lock is taken on every resume and released in onPause, so the screen stays bright
    	// only while the activity is in front.
    	myWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "RMaps");
    	myWakeLock.acquire();
	}
	
	@Override
    protected void onPause()
    {
    	super.onPause();
    	if(myWakeLock != null)
    	{
    		myWakeLock.release();
    	}
    }

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("zoom_level", mMap.getZoomLevel());
		outState.putInt("latitude", mMap.getMapCenter().getLatitudeE6());
		outState.putInt("longitude", mMap.getMapCenter().getLongitudeE6());
		outState.putIntArray("coordArr", mAreaSelectorOverlay.getCoordArr());	
		
		// Saving state also stops any running download and removes the progress dialog, so a
		// recreated activity does not resume the download.
		if(currentTask != null)
		{
			currentTask.cancel(true);
		}
		if(executorService != null)
		{
			executorService.shutdownNow();
		}
		this.removeDialog(Dialogs.DOWNLOAD_PROGRESS_BAR_ID);
	}
	
	
	/**
	 * Sums, over every zoom level of mTileSource, the tile rectangle spanned by the two corners.
	 * Min and max make the corner order irrelevant. Example: at one level, tiles (10, 20) and (12,
	 * 21) give 3 * 2 = 6. Each level adds at least one tile.
	 */
	private int getTileCount(int[] coordArr){
		int cnt = 0;
		for (int i = mTileSource.getZOOM_MINLEVEL(); i <= mTileSource.getZOOM_MAXLEVEL(); i++) {

			int[] firstTile = Util.getMapTileFromCoordinates(coordArr[0], coordArr[1],	i, null, mTileSource.PROJECTION);
			int[] secondTile = Util.getMapTileFromCoordinates(coordArr[2], coordArr[3], i, null, mTileSource.PROJECTION);
			int xMin = Math.min(firstTile[0], secondTile[0]);
			int xMax = Math.max(firstTile[0], secondTile[0]);
			int yMin = Math.min(firstTile[1], secondTile[1]);
			int yMax = Math.max(firstTile[1], secondTile[1]);
			
			cnt += (xMax - xMin + 1) * (yMax - yMin + 1);
		}
		
		return cnt;
	}

	/**
	 * Synchronized on the activity so that concurrent callers cannot lose counter increments or
	 * race on the completion check.
	 */
	public synchronized void notifyDownloadSuccess() {
		tilesDownloadSuccess++;
		updateProgressDialog();
	}
	
	public synchronized void notifyDownloadFailure()
	{
		tilesDownloadError++;
		updateProgressDialog();
	}

	public synchronized void notifyFileInCache()
	{	
		tilesFoundInCache++;
		updateProgressDialog();
	}
	
	public void updateDownloadSizeText()
	{		
		int[] coordArr = mAreaSelectorOverlay.getCoordArr();

		// Prefixed with an approximate sign because the figure is the per-tile length times the
		// tile count, not a measured size.
		downloadTxt.setText("\u2248 "+Ut.formatSize(getDownloadSizeBytes(coordArr)));
		
		// Over the limit the text turns red and submit is disabled, so an oversized area cannot be
		// downloaded.
		if(isDownloadSizeLimitExceeded(coordArr))
		{
			downloadTxt.setBackgroundResource(R.color.red);
			submit.setEnabled(false);
		}
		else
		{
			downloadTxt.setBackgroundResource(R.color.mtgrey);
			submit.setEnabled(true);
		}
	}
	private double getDownloadSizeBytes(int[] coordArr)
	{
		// This assumes the display source's provider is a TileProviderInet; any other provider
		// fails the cast.
		double tileLength = ((TileProviderInet) mTileSource.getTileProvider()).getTileLength();
		return tileLength * getTileCount(coordArr);
	}
	
	public boolean isDownloadSizeLimitExceeded(int[] coordArr) {
		double tileLength = ((TileProviderInet) mTileSource.getTileProvider()).getTileLength();
		// Example: tile length 20000 times 3000 tiles gives 6.0E07, which is not above the
		// threshold, so the area is allowed.
		return tileLength * getTileCount(coordArr) > 6.291456E07;
	}
	
	private synchronized void updateProgressDialog() {		
		int total = tilesDownloadSuccess + tilesDownloadError + tilesFoundInCache;
		
		// Integer percent of tiles handled so far. Example: 50 of 200 gives 50 * 100 / 200 = 25.
		mProgressDialog.setProgress(total * 100 /tilesToBeDownloaded);
		
		// Runs once the last tile is counted: the pool is stopped and the summary is shown on the
		// UI thread, since this method can be reached from the notify callbacks.
		if(tilesToBeDownloaded == total){
			executorService.shutdownNow();
			mProgressDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
					showDialog(Dialogs.DOWNLOAD_TILES_SUMMARY_ID);
				}
			});
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		CustomAlertDialog alertDialog;
		switch (id) {
		case Dialogs.DOWNLOAD_PROGRESS_BAR_ID:
			this.mProgressDialog = new ProgressDialog(this);
			this.mProgressDialog.setMessage("Telechargement en cours");
			this.mProgressDialog.setIndeterminate(false);
			this.mProgressDialog.setMax(100);
			this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.mProgressDialog.setCanceledOnTouchOutside(false);
			// Cancelling the progress dialog stops both the task and its worker threads.
			this.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if(currentTask != null)
					{
						currentTask.cancel(true);
					}
					executorService.shutdownNow();
					dialog.dismiss();
				}
			});
			dialog = this.mProgressDialog;
			break;

		case Dialogs.DOWNLOAD_TILES_SUMMARY_ID:
			alertDialog = new CustomAlertDialog(this);
			dialog = alertDialog;
			alertDialog.setTitle("Téléchargement Terminé");
			alertDialog.setMessage("Fichier(s) téléchargé(s) : " + tilesDownloadSuccess + ", fichier(s) trouvé(s) en cache : " + tilesFoundInCache + ", fichier(s) en erreur : " + tilesDownloadError);
			alertDialog.setCancelable(false);

			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The counters are reset only after the summary has been shown. Its text was
					// already filled in by onPrepareDialog.
					tilesToBeDownloaded = tilesDownloadSuccess = tilesFoundInCache = tilesDownloadError = 0;
					dialog.dismiss();
					showDialog(Dialogs.DOWNLOAD_MAP_NAME_DIALOG_ID);
				}
			});
			break;

		case Dialogs.DOWNLOAD_MAP_NAME_DIALOG_ID:
			alertDialog = new CustomAlertDialog(this);
			dialog = alertDialog;
			alertDialog.setTitle("Nom de la carte");
			alertDialog.setCancelable(true);
			alertDialog.setCanceledOnTouchOutside(false);

			LayoutInflater inflater = (LayoutInflater) DownloadMapActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			LinearLayout v = (LinearLayout) inflater.inflate(R.layout.download_map_name_layout, null, false);

			// Kept in a field because onPrepareDialog refills this same view each time the dialog
			// reopens.
			mapName = (EditText) v.findViewById(R.id.map_name);
			mapName.setText(mapNameStr);

			alertDialog.setView(v);

			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.ok),new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						mapNameStr = mapName.getText().toString();
						
						// An empty name leads to the error dialog, and its OK button reopens this
						// dialog.
						if(TextUtils.isEmpty(mapNameStr))
						{
							dialog.dismiss();
							showDialog(Dialogs.MAP_NAME_MANDATORY_DIALOG_ID);							
						}
						else
						{
							// Looks up an existing map of the same name so the user is asked
							// before it is overwritten, not given a second row.
							entry = DatabaseHelper.findByMapName(DownloadMapActivity.this, mapNameStr, DownloadMapActivity.this.getHelper().getMapEntryDao());
							
							int[] coords = mAreaSelectorOverlay.getCoordArr();
							
							// The existing row is changed only in memory here; it is written only
							// if the overwrite dialog is confirmed.
							if (entry != null) {
								// A map with this name already exists, update it once overwriting is confirmed
								entry.setName(mapNameStr);
								entry.setX1(coords[0]);
								entry.setY1(coords[1]);
								entry.setX2(coords[2]);
								entry.setY2(coords[3]);

								showDialog(Dialogs.MAP_NAME_EXISTS_DIALOG_ID);
							} else {
								entry = new MapEntry(mapNameStr, coords[0], coords[1],	coords[2], coords[3]);
								getHelper().getMapEntryDao().create(entry);
								
								// Cleared so the next name prompt starts empty.
								mapNameStr = "";
							}
						}
					}
			});

			alertDialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){
					dialog.dismiss();
				}
			});
			break;

		case Dialogs.MAP_NAME_MANDATORY_DIALOG_ID:
			alertDialog = new CustomAlertDialog(this);
			dialog = alertDialog;
			alertDialog.setTitle("Erreur");
			alertDialog.setMessage("Le nom de la carte ne peut pas être vide.");
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton){
					showDialog(Dialogs.DOWNLOAD_MAP_NAME_DIALOG_ID);
				}
			});
			break;
		case Dialogs.MAP_NAME_EXISTS_DIALOG_ID:
			alertDialog = new CustomAlertDialog(this);
			dialog = alertDialog;
			alertDialog.setTitle("Carte existante");
			alertDialog.setMessage("Ce nom existe déjà, voulez vous l'ecraser ?");
			alertDialog.setCancelable(false);

			// Refusing the overwrite goes back to the name dialog, which still shows the rejected
			// name.
			alertDialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getText(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					showDialog(Dialogs.DOWNLOAD_MAP_NAME_DIALOG_ID);
				}
			});
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Writes the corners copied onto entry in the name dialog.
					getHelper().getMapEntryDao().update(entry);
					mapNameStr = "";
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
		
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// Needed because onCreateDialog runs once per id, so the summary would otherwise keep the
		// counts from its first showing.
		if(id == Dialogs.DOWNLOAD_TILES_SUMMARY_ID)
		{
			((CustomAlertDialog)dialog).setMessage("Fichier(s) téléchargé(s) : " + tilesDownloadSuccess + ", fichier(s) trouvé(s) en cache : " + tilesFoundInCache + ", fichier(s) en erreur : " + tilesDownloadError);
		}
		else if(id == Dialogs.DOWNLOAD_MAP_NAME_DIALOG_ID)
		{
			mapName.setText(mapNameStr);
		}
		super.onPrepareDialog(id, dialog);
	}
	
	protected void onDestroy()
	{
		// Frees each overlay and the tile source so the resources they hold are released with the
		// activity.
		if(mMap != null){
			for(TileViewOverlay osmvo : mMap.getOverlays())
			{
				osmvo.Free();
			}
			mMap.setMoveListener(null);
		}
		
		if(mTileSource != null)
			mTileSource.Free();
		
		mTileSource = null;
		
		// The helper is released only if getHelper acquired it, which keeps acquisitions and
		// releases balanced.
		if(dbHelper != null)
		{
			OpenHelperManager.releaseHelper();
			dbHelper = null;
		}
		
		super.onDestroy();
	}	
	
	/**
	 * Takes the ORMLite helper from OpenHelperManager on first use and caches it, so the activity
	 * holds at most one acquisition, released in onDestroy.
	 */
	private DatabaseHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return dbHelper;
	}
}

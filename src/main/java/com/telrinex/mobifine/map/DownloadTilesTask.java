package com.telrinex.mobifine.map;

import android.app.Activity;
import android.os.AsyncTask;

import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.common.Dialogs;

import java.util.concurrent.ExecutorService;

import org.osmdroid.tileprovider.MapTile;

/**
 * Task allowing us to cache files in background without blocking UI by preparing callables.
 */
public class DownloadTilesTask extends AsyncTask<String, Integer, String> {

	private TileIterator tileIterator;
	private Activity activity;
	private DownloadProgressListener downloadProgressListener;
	private TelrinexTileSource tileSource;

	private ExecutorService executorService;

	public ExecutorService getExecutorService() {
		return executorService;
	}

	public void setExecutorService(ExecutorService executorService) {
		this.executorService = executorService;
	}

	/**
	 * Simple constructor to attach necessary elements for AsyncTask.
	 * @param activity 
	 * @param tileIterator iterator to became cleaner
	 * @param tileSource the tile source to adapt parameters
	 * @param aDownloadProgressListener listener to downloads
	 * @param executorService threadPool passing data.
	 */
	public DownloadTilesTask(final Activity activity,
			final TileIterator tileIterator, final TelrinexTileSource tileSource,
			final DownloadProgressListener aDownloadProgressListener, ExecutorService executorService) {
		this.activity = activity;
		this.tileIterator = tileIterator;
		this.tileSource = tileSource;
		this.downloadProgressListener = aDownloadProgressListener;
		this.executorService = executorService;
	}

	/**
	 * Runs on the UI thread; the dialog DOWNLOAD_PROGRESS_BAR_ID must be handled by the activity.
	 */
	@Override
	protected void onPreExecute() {
		// wait dialog
		activity.showDialog(Dialogs.DOWNLOAD_PROGRESS_BAR_ID);
	}

	/**
	 * Lets a recreated activity be rebound so later UI calls do not use a destroyed one.
	 */
	public void attach(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(final String... anUrl) {
		// Only submits work; downloads keep running on the executor after this loop ends or is
		// cancelled.
		for (; tileIterator.hasNext(); ) {
			if(this.isCancelled()){
				break;
			}
			final MapTile mapTile = tileIterator.next();
			DownloadFileCallableTask downFile = new DownloadFileCallableTask(tileSource.getTileURLString(mapTile), mapTile, downloadProgressListener);
			// The returned Future is dropped, so results reach the app only through the listener.
			executorService.submit(downFile);
		}
		return "";
	}

	@Override
	protected void onPostExecute(final String result) {
		// Runs when submission ends, not when all downloads have finished.
		MobiFineActivity.currentTask = null;
	}

	/**
	 * A cancelled task gets no onPostExecute; the same cleanup runs, which frees the task slot.
	 */
	@Override
	protected void onCancelled(String result) {
		onPostExecute(result);
	}
}

package com.telrinex.mobifine.map;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import org.andnav.osm.views.util.StreamUtils;
import org.osmdroid.tileprovider.MapTile;

/**
 * Task as callables to download files and store it in cache.
 */
public class  DownloadFileCallableTask implements Callable<Boolean> {

	/** URL of te distant tile */
	private String url;
	/** The tile to download in cache */
	private MapTile mapTile;
	/** Listener of download events to keep interface up to date */
	private DownloadProgressListener downloadProgressListener;
	
	/** constant to define where to store tile files */
	public static final String TILE_PATH_EXTENSION = ".tile";
	/**
	 * Resolved once at class load from external storage; the cache path does not follow later
	 * storage changes.
	 */
	public static final File OSMDROID_PATH = new File(Environment.getExternalStorageDirectory(), "osmdroid");
	public static final File TILE_PATH_BASE = new File(OSMDROID_PATH, "tiles");

	/**
	 * Simple constructor to init attributes.
	 * @param url that we'll call to download data
	 * @param mapTile to precise parameters of tile to calcul
	 * @param downloadProgressListener the listener to implements callback in main thread
	 */
	public DownloadFileCallableTask(String url, MapTile mapTile,
			DownloadProgressListener downloadProgressListener) {
		this.url = url;
		this.mapTile = mapTile;
		this.downloadProgressListener = downloadProgressListener;
	}

	// download file in background.
	@Override
	public Boolean call() throws Exception {
		// Every outcome goes to exactly one listener callback: in cache, failure or success.
		try {
			//if file already exist in cache then break
			if(fileExists(mapTile.getX(), mapTile.getY(), mapTile.getZoomLevel())){
				// A cached tile counts as success without any network access.
				downloadProgressListener.notifyFileInCache();
				return true;
			}
			
			// if not exist calcul the call
			URL urlo = new URL(url);
			// The whole tile is held in memory before writing, so a failed download leaves no
			// partial file.
			InputStream in = new BufferedInputStream(urlo.openStream(), 8192);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			final OutputStream out = new BufferedOutputStream(dataStream, 8192);
			// The network stream is closed once read, even when the copy fails; the in-memory ones
			// hold no connection.
			try {
				StreamUtils.copy(in, out);
			} finally {
				in.close();
			}
			out.flush();
			final byte[] data = dataStream.toByteArray();
			// and then put it in cache
			putTile(this.url, mapTile.getX(), mapTile.getY(),mapTile.getZoomLevel(), data);

		} catch (Exception e) {
			// Any failure, including a malformed URL or a write error, is reported as a failure
			// and returns false rather than throwing.
			e.printStackTrace();
			downloadProgressListener.notifyDownloadFailure();
			return false;
		}
		downloadProgressListener.notifyDownloadSuccess();
		return true;
	}

	/**
	 * Give the tile folder path.
	 * @param aX tile X
	 * @param aZ tile Z
	 * @return the String corresponding to folder path of tile.
	 */
	private String getTileFolderNameString(final int aX, final int aZ) {
		return getCachePath()+"/"+aZ+"/"+aX;
	}

	/**
	 * get the file name of a tile that we named like the Y coordinates.
	 * @param aY Y tile coordinate
	 * @return name of tile.
	 */
	private String getTileFileNameString(final int aY) {
		// For example y = 42 gives "42.png.tile".
		return aY + ".png" + TILE_PATH_EXTENSION;
	}

	/**
	 * Determines the path to where you store map tiles.
	 * @return
	 */
	static public String getCachePath() {
		// For example ".../osmdroid/tiles/Telrinex", and under it zoom/x/y.png.tile.
		return TILE_PATH_BASE + "/Telrinex";
	}

	/**
	 * Tell whether the tile file exists on file system given its coordinates.
	 * @param x X tile coordinate
	 * @param y Y tile coordinate
	 * @param z Z tile coordinate
	 * @return true if the tile file corresponding to coordinates is in cache
	 */
	private boolean fileExists(int x, int y, int z) {
		return new File(getTileFolderNameString(x, z),getTileFileNameString(y)).exists();
	}

	/**
	 * put tile in cache.
	 * @param aURLstring
	 * @param aX
	 * @param aY
	 * @param aZ
	 * @param aData
	 * @throws IOException
	 */
	private void putTile(final String aURLstring, final int aX, final int aY,
			final int aZ, final byte[] aData) throws IOException {

		// check if file not exist in cache.
		if(!fileExists(aX, aY, aZ)){
			// Checked again because another task may have written the same tile since call()
			// checked.
			saveFile(new File(getTileFolderNameString(aX, aZ), getTileFileNameString(aY)), aData);
		}
	}

	/**
	 * save the file at the File destination place.
	 * @param file the file to store in cache
	 * @param aData the internet contents given by the call
	 * @throws IOException
	 */
	private void saveFile(File file, final byte[] aData)
			throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			in = new ByteArrayInputStream(aData);

			// The result of mkdirs is ignored; if it fails, opening the stream throws.
			file.getParentFile().mkdirs();
			file.createNewFile();
			out = new FileOutputStream(file);
			while (true) {
				final int count = in.read(buffer);
				if (count == -1) {
					break;
				}
				out.write(buffer, 0, count);
			}
		} finally {
			// Output is closed first so the file is complete before the input is released.
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
		}
	}
}

// Stand-in for RMaps' com.robert.maps.applib.tileprovider.TileProviderInet: only the members
// MobiFine calls, plus the tile loading its map view needs.
package com.robert.maps.applib.tileprovider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.robert.maps.applib.utils.Ut;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads the tiles of a source in the background, from the file cache when the tile is there,
 * else over HTTP, and keeps the last ones in memory. The handler gets
 * Ut.MAPTILEFSLOADER_SUCCESS_ID each time a tile arrived.
 */
public class TileProviderInet {
	/** More than a rotated screen needs, so drawing one screen never evicts its own tiles. */
	private static final int CACHE_SIZE = 128;
	/** Tile length assumed until a tile was loaded. */
	private static final double DEFAULT_TILE_LENGTH = 16384;

	private final TileSource mTileSource;
	private final File mCacheDir;
	private final Map<String, Bitmap> mCache = new LinkedHashMap<String, Bitmap>(32, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(final Map.Entry<String, Bitmap> eldest) {
			return size() > CACHE_SIZE;
		}
	};
	private final Set<String> mPending = new HashSet<String>();
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
		public Thread newThread(final Runnable r) {
			final Thread t = new Thread(r, "TileProviderInet");
			t.setDaemon(true);
			return t;
		}
	});
	private Handler mHandler;
	private long mLoadedBytes;
	private int mLoadedTiles;

	public TileProviderInet(final TileSource aTileSource, final File aCacheDir) {
		mTileSource = aTileSource;
		mCacheDir = aCacheDir;
	}

	public void setHandler(final Handler aHandler) {
		mHandler = aHandler;
	}

	/**
	 * The tile if it is in memory; otherwise null, and the tile is loaded in the background.
	 */
	public Bitmap getTile(final int x, final int y, final int zoom) {
		final String key = zoom + "/" + x + "/" + y;
		synchronized (this) {
			final Bitmap bmp = mCache.get(key);
			if (bmp != null || mPending.contains(key) || mExecutor.isShutdown())
				return bmp;
			mPending.add(key);
		}
		mExecutor.execute(new Runnable() {
			public void run() {
				load(key, x, y, zoom);
			}
		});
		return null;
	}

	private void load(final String key, final int x, final int y, final int zoom) {
		Bitmap bmp = null;
		try {
			final byte[] data;
			final File file = new File(mCacheDir, key + ".png.tile");
			if (file.exists()) {
				data = readAll(new FileInputStream(file));
			} else {
				final HttpURLConnection conn = (HttpURLConnection) new URL(mTileSource.getTileURLString(x, y, zoom)).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				try {
					data = readAll(conn.getInputStream());
				} finally {
					conn.disconnect();
				}
			}
			bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bmp != null) {
				synchronized (this) {
					mLoadedBytes += data.length;
					mLoadedTiles++;
				}
			}
		} catch (IOException e) {
			Ut.d("Tile " + key + " not loaded: " + e);
		}
		synchronized (this) {
			mPending.remove(key);
			if (bmp != null)
				mCache.put(key, bmp);
		}
		final Handler handler = mHandler;
		if (bmp != null && handler != null)
			handler.sendEmptyMessage(Ut.MAPTILEFSLOADER_SUCCESS_ID);
	}

	private static byte[] readAll(final InputStream in) throws IOException {
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] b = new byte[8192];
			int read;
			while ((read = in.read(b)) != -1) {
				out.write(b, 0, read);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Average length in bytes of the tiles loaded so far, or a typical length before the first. */
	public synchronized double getTileLength() {
		return mLoadedTiles == 0 ? DEFAULT_TILE_LENGTH : (double) mLoadedBytes / mLoadedTiles;
	}

	/** Stops loading and drops the tiles in memory. */
	public void Free() {
		mExecutor.shutdownNow();
		synchronized (this) {
			mCache.clear();
			mPending.clear();
		}
	}
}

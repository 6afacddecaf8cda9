package com.telrinex.mobifine.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.telrinex.mobifine.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches map tiles and turns them into drawables.
 */
public class TileHelper {
	/**
	 * Downloads tile from provider and converts it to
	 * drawable.
	 * 
	 * @param activity
	 *            the reference to activity
	 * 
	 * @param tileURLString
	 *            tile identifier
	 */
	public static Drawable getTile(Activity activity, String tileURLString) {
		// Null is returned if the download or the decode fails.
		return getTile(downloadTile(activity, tileURLString));
	}

	/**
	 * Composes drawable from stream.
	 * 
	 * @param imageStream
	 *            input stream
	 */
	public static Drawable getTile(InputStream imageStream) {
		Drawable result = null;
		Bitmap bmp = BitmapFactory.decodeStream(imageStream);
		if (bmp != null) {
			result = new BitmapDrawable(bmp);
		}

		return result;
	}

	/**
	 * Download the tile from the server
	 * 
	 * @param activity
	 *            reference to the current activity
	 * @param tileURLString
	 *            String URL identifying tile
	 */
	public static InputStream downloadTile(Activity activity, String tileURLString) {
		InputStream in = null;
		OutputStream out = null;
		ByteArrayInputStream ret = null;
		
		try {
			in = new BufferedInputStream(new URL(tileURLString).openStream(), StreamUtils.IO_BUFFER_SIZE);

			ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, StreamUtils.IO_BUFFER_SIZE);
			StreamUtils.copy(in, out);
			// Flush before reading dataStream, or bytes still in the buffered stream would be
			// lost.
			out.flush();

			byte[] data = dataStream.toByteArray();
			ret = new ByteArrayInputStream(data);

		} catch (MalformedURLException e) {
			Log.e(activity.getResources().getString(R.string.app_name), e.getMessage(), e);
		} catch (IOException e) {
			Log.e(activity.getResources().getString(R.string.app_name), e.getMessage(), e);
		} finally {
			// Both streams are closed whether or not the copy succeeded; closeStream skips nulls.
			StreamUtils.closeStream(activity, in);
			StreamUtils.closeStream(activity, out);
		}
		return ret;
	}
}

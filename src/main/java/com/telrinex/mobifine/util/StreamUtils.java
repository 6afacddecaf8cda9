/*
 * Stream helpers: copy moves bytes in 8 KB chunks, closeStream closes quietly and logs any failure
 * under the app name, and inputStreamToFile writes a stream to a cache file and falls back on
 * closeStream when an error occurs.
 */
package com.telrinex.mobifine.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.telrinex.mobifine.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    public static final int IO_BUFFER_SIZE = 8 * 1024;

    private StreamUtils() {
    }

    public static long copy(InputStream from, OutputStream to) throws IOException {
        byte[] buf = new byte[IO_BUFFER_SIZE];
        long total = 0;
        // Stops only at -1, so a zero-byte read just loops again; for example 20000 bytes take
        // reads of 8192, 8192 and 3616, and total returns 20000.
        while (true) {
            long r = from.read(buf);
            if (r == -1) {
                break;
            }
            to.write(buf, 0, (int)r);
            total += r;
        }
        return total;
    }
    
    public static void closeStream(Context context, Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // The failure is logged and swallowed, so callers can close streams in cleanup
                // code without another try block.
                Log.e(context.getResources().getString(R.string.app_name), "Could not close stream", e);
            }
        }
    }

	/**
	 * Writes to a fixed file name in the app's cache folder, so each call overwrites the last
	 * result. Returns null after logging on any I/O error, with both streams closed.
	 */
	public static File inputStreamToFile(Activity activity, InputStream inputStream) {

		OutputStream out = null;
		try {
			File outputFile = new File(activity.getCacheDir(), "tmp");
			// Only marks the file for removal when the VM exits; until then it stays for the
			// caller to read.
			outputFile.deleteOnExit();
			out = new FileOutputStream(outputFile);

			byte buf[] = new byte[1024];
			int len;
			while ((len = inputStream.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			out.close();
			inputStream.close();
			return outputFile;
		} catch (IOException e) {
			Log.e(activity.getResources().getString(R.string.app_name), e.getMessage(), e);
			closeStream(activity, out);
			closeStream(activity, inputStream);
		}
		return null;
	}

}

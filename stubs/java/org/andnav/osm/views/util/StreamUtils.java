// Stand-in for RMaps' org.andnav.osm.views.util.StreamUtils: only the members MobiFine calls.
package org.andnav.osm.views.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	/** Copies everything from in to out; neither stream is closed or flushed. */
	public static void copy(final InputStream in, final OutputStream out) throws IOException {
		final byte[] b = new byte[8192];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}
}

package com.telrinex.mobifine.map;

/**
 * Listen for up to date sizes.
 */
public interface DownloadSizeUpdateListener {
	
	/** Maximum size to download for a capture. */
	public static final int DOWNLOAD_MAX_SIZE_BYTES = 60 * 1024 * 1024; // 60Mo

	/**
	 * The array holds counts of tiles to download; the limit is DOWNLOAD_MAX_SIZE_BYTES.
	 */
	public abstract boolean isDownloadSizeLimitExceeded(
			int[] numberOfFiles);
	
	/**
	 * Update to current zoom levels actions to display accurate download sum in interface.
	 */
	public abstract void updateDownloadSizeText();

}

package com.telrinex.mobifine.map;

/**
 * Listener for download file events.
 */
public interface DownloadProgressListener {
	
	/**
	 * Notify success from download.
	 */
	public void notifyDownloadSuccess();
	
	/**
	 * Notify file already in cache.
	 */
	public void notifyFileInCache();

	/**
	 * Notify error from download.
	 */
	public void notifyDownloadFailure();
}

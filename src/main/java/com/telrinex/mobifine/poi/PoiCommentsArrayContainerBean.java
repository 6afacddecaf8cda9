package com.telrinex.mobifine.poi;

import com.telrinex.mobifine.rest.ws.poi.POI;
import com.telrinex.mobifine.rest.ws.poi.Yl_Comment;

import java.io.Serializable;

/**
 * Serializable holder for a POI's comments together with the POI they belong to.
 */
public class PoiCommentsArrayContainerBean implements Serializable {

	private static final long serialVersionUID = 3610893149450323831L;
 
	private Yl_Comment[] comments;
	private POI favorite;
	
	
	/**
	 * The array is stored as given, without a copy, so later changes by the caller show through.
	 */
	public PoiCommentsArrayContainerBean(Yl_Comment[] comments, POI poi) {
		super();
		this.comments = comments;
		this.setFavorite(poi);
	}

	/**
	 * @param comments the comments to set
	 */
	public void setComments(Yl_Comment[] comments) {
		this.comments = comments;
	}

	/**
	 * @return the comments
	 */
	public Yl_Comment[] getComments() {
		return comments;
	}

	/**
	 * @param favorite the favorite to set
	 */
	public void setFavorite(POI favorite) {
		this.favorite = favorite;
	}

	/**
	 * @return the favorite
	 */
	public POI getFavorite() {
		return favorite;
	}
}

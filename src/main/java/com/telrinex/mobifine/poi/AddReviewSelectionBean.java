package com.telrinex.mobifine.poi;

/**
 * What the user chose on the add-review screen; kept across rotation by the activity.
 */
public class AddReviewSelectionBean {

	private float rating;

	private String review;

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public String getReview() {
		return review;
	}
}

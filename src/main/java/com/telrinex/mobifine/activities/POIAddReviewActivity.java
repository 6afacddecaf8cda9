/*
 * Lets the user rate the POI passed under "poi" in the launching intent and submits the rating
 * through AddReviewTask. The rating is kept in an AddReviewSelectionBean, which is retained across
 * configuration changes and restored into the rating bar. A running AddReviewTask is attached
 * again to the new instance. Before submitting, it checks the stored user's nickname.
 */
package com.telrinex.mobifine.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.AddReviewTask;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.user.User;
import com.telrinex.mobifine.poi.AddReviewSelectionBean;
import com.telrinex.mobifine.rest.ws.poi.POI;

import java.text.MessageFormat;

public class POIAddReviewActivity extends MobiFineActivity implements RatingBar.OnRatingBarChangeListener {

	private AddReviewSelectionBean selectionBean;
	private DatabaseHelper dbHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_add_rating);

		selectionBean = (AddReviewSelectionBean) getLastCustomNonConfigurationInstance();
		if (selectionBean == null) {
			selectionBean = new AddReviewSelectionBean();
		}

		if (currentTask != null && currentTask instanceof AddReviewTask) {
			((AddReviewTask) currentTask).attach(this);
		}

		Bundle extras = this.getIntent().getExtras();

		// Get the selected POI.
		final POI favorite = extras.getParcelable("poi");

		// Configure the rating bar.
		RatingBar myRatingBar = (RatingBar) findViewById(R.id.poi_add_review_rating_bar);
		myRatingBar.setOnRatingBarChangeListener(this);

		TextView poiTitleView = (TextView) findViewById(R.id.poi_add_review_poi_name);
		poiTitleView.setText(MessageFormat.format(getString(R.string.poi_add_review_poi_name), favorite.getTitle()));

		// Runs after the bean is restored, so the rating given before a rotation is shown again.
		myRatingBar.setRating(selectionBean.getRating());

		Button submit = (Button) findViewById(R.id.poi_add_review_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check whether user must enter a user name.
				User user = getHelper().getUserDao().queryForId(0);
				if (TextUtils.isEmpty(user.getNickName())) {
					showDialog(Dialogs.UPDATE_NICKNAME_DIALOG);
					// Without a nickname the task is only created and stored in addReviewTask, not
					// executed, while the nickname dialog is shown.
					addReviewTask = new AddReviewTask(POIAddReviewActivity.this, favorite, selectionBean);
				} else {
					currentTask = new AddReviewTask(POIAddReviewActivity.this, favorite, selectionBean).execute();
				}
			}
		});
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// Every rating change is stored in the bean, so a rotation and the submit both use the
		// latest value.
		selectionBean.setRating(rating);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return selectionBean;
	}

	/**
	 * DatabaseHelper getter.
	 * 
	 * @return DatabaseHelper
	 */
	private DatabaseHelper getHelper() {
		// The helper is acquired lazily, and onDestroy releases it only if it was acquired.
		if (dbHelper == null) {
			dbHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return dbHelper;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Release the database.
		if (dbHelper != null) {
			OpenHelperManager.releaseHelper();
			dbHelper = null;
		}
	}

}

/*
 * Lists the reviews of one point of interest. They come from a serializable bundle passed through
 * the Intent. A header view shows the point's details, filled using the favorites table from the
 * ORMLite database helper. The list is built in code with a header, and each comment is shown as a
 * row with its author, date and rating. The database helper is acquired lazily and released in
 * onDestroy.
 */
package com.telrinex.mobifine.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.telrinex.mobifine.R;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.poi.PoiCommentsArrayContainerBean;
import com.telrinex.mobifine.poi.PoiDetailsHelper;
import com.telrinex.mobifine.rest.ws.poi.Yl_Comment;

import java.util.Arrays;
import java.util.List;

public class ShowPoiReviewsActivity extends MobiFineActivity {

    /**
     * Holds both the favorite whose details fill the header and the array of comments for the
     * list.
     */
    private PoiCommentsArrayContainerBean comments;
    private View header;
    ListView lv;
    private DatabaseHelper dbHelper = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        comments = (PoiCommentsArrayContainerBean) getIntent().getExtras()
                .getSerializable("comments");
        lv = new ListView(this);
        // Gives the programmatic list the standard list id, so code that looks views up by
        // android.R.id.list can find it.
        lv.setId(android.R.id.list);

        header = LayoutInflater.from(this).inflate(
                R.layout.poi_review_list_header, null);
        PoiDetailsHelper.populatePoiDetails(comments.getFavorite(), this,
                header, getHelper().getFavoriteDao());
        
        // The header is added before setAdapter, so it appears as the first row.
        lv.addHeaderView(header);
        setContentView(lv);
        
		// Arrays.asList wraps the comments array with a fixed size, so the adapter cannot add or
		// remove entries.
		lv.setAdapter(new CommentsAdapter(Arrays.asList(comments.getComments())));
    }

    /**
     * Acquires the helper on first use only, so each OpenHelperManager.getHelper call is matched
     * by a single releaseHelper in onDestroy.
     */
    private DatabaseHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(this,
                    DatabaseHelper.class);
        }
        return dbHelper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases only if a helper was actually acquired, keeping the acquire and release counts
        // balanced.
        if (dbHelper != null) {
            OpenHelperManager.releaseHelper();
            dbHelper = null;
        }
    }

    private class CommentsAdapter extends ArrayAdapter<Yl_Comment> {

        CommentsAdapter(List<Yl_Comment> list) {
            super(ShowPoiReviewsActivity.this,
                    R.layout.poi_review_list_item, list);
            // Tells the adapter to refresh the list after its own add, remove or clear calls.
            this.setNotifyOnChange(true);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Reuses a recycled row when there is one and inflates a new one only when there is
            // not.
            if (row == null) {
                row = getLayoutInflater().inflate(
                        R.layout.poi_review_list_item, parent, false);
            }
            Yl_Comment model = getItem(position);
            TextView nickName = (TextView) row
                    .findViewById(R.id.poi_review_list_item_nick_name);
            TextView date = (TextView) row
                    .findViewById(R.id.poi_review_list_item_date);
            RatingBar ratingBar = (RatingBar) row
                    .findViewById(R.id.poi_review_list_item_rating_bar);
            // An empty or null nickname shows "inconnu" instead.
            nickName.setText(TextUtils.isEmpty(model.getNickName()) ? "inconnu"
                    : model.getNickName());
            date.setText(model.getComDate());
            // getNote() is passed straight to the rating bar, so the star count follows the bar's
            // configured maximum.
            ratingBar.setRating(model.getNote());
            return row;
        }
    }

}

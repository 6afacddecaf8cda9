/*
 * Stand-in for the NewQuickAction library's QuickAction: only the members MobiFine calls. A popup
 * under its anchor listing the action items (icon and title); a click on one tells the listener
 * and closes the popup.
 */
package net.londatiga.android;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction extends PopupWindow {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context mContext;
	private final LinearLayout mTrack;
	private OnActionItemClickListener mListener;

	public QuickAction(Context context) {
		super(context);
		mContext = context;
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(LinearLayout.VERTICAL);
		setContentView(mTrack);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background and focus let a touch outside the popup or the back key close it.
		setBackgroundDrawable(new ColorDrawable(0xf0303030));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	/** Adds a row showing the item's icon left of its title. */
	public void addActionItem(final ActionItem item) {
		final int pos = mTrack.getChildCount();
		int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
		TextView row = new TextView(mContext);
		row.setText(item.title);
		row.setTextColor(0xffffffff);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
		row.setCompoundDrawablePadding(pad);
		row.setPadding(pad, pad, 2 * pad, pad);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onItemClick(QuickAction.this, pos, item.actionId);
				dismiss();
			}
		});
		mTrack.addView(row);
	}

	/** Shows the popup below the anchor view. */
	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}

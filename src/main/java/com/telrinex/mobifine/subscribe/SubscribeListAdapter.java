/*
 * Fills the subscription menu with one row per plan, followed by a final row that toggles
 * automatic renewal. Plan rows start a SubscribeTask with the plan's value. The toggle row starts
 * an AutoSubscribeTask that asks for the opposite of the user's current subscribed flag. Each
 * started task is stored in SubscribeActivity.currentTask. The user object is shared with the
 * tasks, which update it after a successful call, so rows show the new state once they are
 * redrawn.
 */
package com.telrinex.mobifine.subscribe;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.activities.SubscribeActivity;
import com.telrinex.mobifine.database.user.User;
import com.sakaroz.CustomAlertDialog;

import java.util.List;

public class SubscribeListAdapter extends BaseAdapter
{
	// 30 jours
	private static final Integer FORFAIT_30_JOURS = 30;

	private LayoutInflater mInflater;

	private List<Forfait> forfaits;

	private Activity activity;

	private User user;

	public SubscribeListAdapter(Activity activity, List<Forfait> forfaits, User user)
	{
		mInflater = LayoutInflater.from(activity);

		this.forfaits = forfaits;

		this.activity = activity;

		this.user = user;
	}

	public int getCount()
	{
		// The extra row is the renewal toggle; with three plans the count is 4 and position 3 is
		// the toggle.
		return forfaits.size() + 1;
	}

	public Object getItem(int position)
	{
		// Returns the position itself rather than a Forfait, so getItem gives callers no plan
		// data.
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A fresh row is inflated on every call, so all listeners and visibility are set from
		// scratch.
		View view = mInflater.inflate(R.layout.subscription_menu_item, null);

		LinearLayout subscribeButton = (LinearLayout) view.findViewById(R.id.subscribe_button);
		TextView subscriptionDays = (TextView) view.findViewById(R.id.subscriptionDays);
		TextView subscriptionInfo = (TextView) view.findViewById(R.id.subscriptionInfo);

		// Position equal to the list size is the trailing toggle row; its period block is hidden
		// and the option icon is shown.
		if (position == forfaits.size())
		{
			LinearLayout subscriptionPeriod = (LinearLayout) view.findViewById(R.id.subscriptionPeriod);
			ImageView subscriptionOption = (ImageView) view.findViewById(R.id.subscriptionOption);

			subscriptionPeriod.setVisibility(View.GONE);

			subscriptionOption.setVisibility(View.VISIBLE);

			if (user.isSubscribed())
			{
				subscriptionInfo.setText(R.string.subscribe_deactivate_auto_subscription);
				subscriptionOption.setImageResource(R.drawable.cross);
			}
			else
			{
				subscriptionInfo.setText(R.string.subscribe_activate_auto_subscription);
				subscriptionOption.setImageResource(R.drawable.tick);
			}

			subscribeButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					SubscribeActivity.currentTask = new AutoSubscribeTask(activity, user, !user.isSubscribed()).execute();
				}
			});
		}
		else
		{
			subscriptionDays.setText(forfaits.get(position).getDuration());
			subscriptionInfo.setText(forfaits.get(position).getPrice());
			// The tag carries the plan value to the click handler, which reads it back instead of
			// capturing the position.
			subscribeButton.setTag(forfaits.get(position).getValue());

			subscribeButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(final View v)
				{
					// Only the 30-day plan involves a renewal choice; any other plan is charged
					// with auto-renew off.
					if ((Integer) v.getTag() == FORFAIT_30_JOURS)
					{
						// A user already on automatic renewal keeps it without being asked.
						if (user.isSubscribed())
						{
							SubscribeActivity.currentTask = new SubscribeTask(activity, user, (Integer) v.getTag(), true).execute();
						}
						else
						{
							CustomAlertDialog customDialog = new CustomAlertDialog(activity);
							customDialog.setTitle(activity.getResources().getText(R.string.confirmation_dialog_title));
							customDialog.setMessage(activity.getResources().getText(R.string.subscribe_activate_auto_subscription_message));
							customDialog.setCancelable(false);
							// Answering no still buys the plan, only with renewal off; yes buys it
							// with renewal on.
							customDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getText(R.string.no), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									SubscribeActivity.currentTask = new SubscribeTask(activity, user, (Integer) v.getTag(), false).execute();
								}
							});
							customDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getText(R.string.yes), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									SubscribeActivity.currentTask = new SubscribeTask(activity, user, (Integer) v.getTag(), true).execute();
								}
							});
							customDialog.show();
						}
					}
					else
					{
						SubscribeActivity.currentTask = new SubscribeTask(activity, user, (Integer) v.getTag(), false).execute();
					}
				}
			});
		}

		return view;
	}
}

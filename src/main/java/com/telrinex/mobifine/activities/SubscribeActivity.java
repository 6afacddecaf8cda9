/*
 * Lists the plans of the stored user (id 0) under the state of the subscription. Each plan row
 * buys it and the last row switches the automatic renewal; SubscribeListAdapter starts those tasks
 * and the success dialogs of MobiFineActivity close this screen with RESULT_OK.
 */
package com.telrinex.mobifine.activities;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.user.User;
import com.telrinex.mobifine.subscribe.AutoSubscribeTask;
import com.telrinex.mobifine.subscribe.SubscribeListAdapter;
import com.telrinex.mobifine.subscribe.SubscribeTask;

public class SubscribeActivity extends MobiFineActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_layout);

		// A purchase still running after a rotation reports to this instance.
		if (currentTask instanceof SubscribeTask) {
			((SubscribeTask) currentTask).attach(this);
		} else if (currentTask instanceof AutoSubscribeTask) {
			((AutoSubscribeTask) currentTask).attach(this);
		}

		DatabaseHelper helper = new DatabaseHelper(this);
		User user = helper.getUserDao().queryForId(0);
		helper.close();

		TextView message = (TextView) findViewById(R.id.subscribe_message);
		message.setText(user.getSubscriptionMessage(this));

		ListView listView = (ListView) findViewById(R.id.subscribe_list);
		listView.setAdapter(new SubscribeListAdapter(this, user.getForfaitsList(this), user));
	}
}

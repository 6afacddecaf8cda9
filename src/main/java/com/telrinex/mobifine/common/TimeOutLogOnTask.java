package com.telrinex.mobifine.common;

import android.app.Activity;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.create_new_account.CreateNewAccountTask;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.user.User;
import com.telrinex.mobifine.util.TelephonyHelper;

import java.util.concurrent.Callable;

/**
 * Runs after an inactivity timeout to log on again: silent logon when the stored user's IMSI
 * matches the SIM, otherwise a new account is created.
 */
public class TimeOutLogOnTask implements Callable<Boolean> {

	private Activity context;

	private RuntimeExceptionDao<User, Integer> userDao;

	public TimeOutLogOnTask(Activity context) {
		this.context = context;
		this.userDao = new DatabaseHelper(context).getUserDao();
	}

	@Override
	public Boolean call() throws Exception {
		// The user is always stored under id 0.
		User user = userDao.queryForId(0);
		String imsi = TelephonyHelper.getImsi(context);
		// With no IMSI available (no SIM) the stored user cannot be matched, so a new account is
		// created.
		if (imsi != null) {
			if (user != null) {
				// Case of the automatic (silent) logon
				if (imsi.equals(user.getImsi())) {
					MobiFineActivity.currentTask = new LogOnTask(context, user)
							.execute();
				} else {
					// The stored user has a different IMSI
					MobiFineActivity.currentTask = new CreateNewAccountTask(
							context).execute();
				}
			} else {
				MobiFineActivity.currentTask = new CreateNewAccountTask(context)
						.execute();
			}
		} else {
			// No SIM: try to create a new account
			MobiFineActivity.currentTask = new CreateNewAccountTask(context)
					.execute();
		}
		return true;

	}

}

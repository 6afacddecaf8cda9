/*
 * Shows the about screen by inflating R.layout.about once the MobiFineActivity setup has run.
 */
package com.telrinex.mobifine.activities;

import android.os.Bundle;

import com.telrinex.mobifine.R;

public class AboutActivity extends MobiFineActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}

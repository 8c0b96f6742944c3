/*
 * Inflates the About layout; its only state change is the static flag it resets on destroy, so
 * another About screen can open only once this one is gone.
 */
package com.kf.main.ui;

import android.os.Bundle;

import com.kf.main.R;

/**
 * The About screen: the app's name and version.
 */
public class AboutAPP extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_app);
	}

	@Override
	protected void onDestroy() {
		// the menu opens About only while this is true, and sets it false when it does
		BaseActivity.isRunningAbout = true;
		super.onDestroy();
	}
}

/*
 * Shows the noti_layout screen, with no behaviour beyond inflating that layout.
 */
package com.kf.main.ui;

import android.os.Bundle;

import com.kf.main.R;

public class NotiLayoutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noti_layout);
	}
}

/*
 * Shows the user's points from appUser in the top title. The value is read once in onCreate, so
 * the title keeps it while the activity lives; back finishes the activity.
 */
package com.kf.main.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kf.main.R;

public class UserGoodsActivity extends BaseActivity{
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_goods);
		titleText = (TextView) findViewById(R.id.tvTopTitle);
		titleText.setText("金蛋:"+appUser.getUser_point());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClickBackBtn(View view) {
		this.finish();
	}
}

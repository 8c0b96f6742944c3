/*
 * Shows the first-login-of-the-day reward, with the point count taken from the shared
 * serverResult. The close button only finishes this screen. The coin button sets
 * GamesPlazaActivityGroup.isgold to 1, opens HomeActivityGroup with the extra gamesGroupViewIndex
 * set to 0, and then finishes.
 */
package com.kf.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kf.main.R;

public class LoginSuccessActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.games_login_success);

		tv=(TextView) findViewById(R.id.login_success_text);
		// serverResult is read only once here, so its point value must already be set when this
		// screen starts.
		tv.setText("今天首次登录,恭喜你获得奖励"+serverResult.getPoint()+"个金蛋!");

		loginClose=(Button) findViewById(R.id.login_success_btn_close);

		loginClose.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				finish();			
			}

		});

		pointBt=(Button) findViewById(R.id.login_success_btn_coin);

		pointBt.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				//跳转首页
				GamesPlazaActivityGroup.isgold=1;

				Intent intent = new Intent(currentActivity,HomeActivityGroup.class);
				intent.putExtra("gamesGroupViewIndex",0);

				startActivity(intent);
				finish();			
			}

		});

	}

	private Button loginClose;

	private Button pointBt;

	private TextView tv;

}

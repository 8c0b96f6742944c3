/*
 * Shows the current appUser's name, binding status and points, and links to the goods, binding and
 * points screens. setTexts() redraws the three texts from appUser and runs again on resume and
 * after a refresh. Logging out asks for confirmation in a dialog. It then sets the user state to
 * 0, saves an empty state through AppPackageInfoUtil and closes the screen. A state of 3 is
 * treated throughout as already bound.
 */
package com.kf.main.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.kf.main.R;
import com.kf.main.thread.ThreadManager;
import com.kf.main.utils.AppPackageInfoUtil;

public class UserCenterActivity extends BaseActivity{
	
	private TextView userNameText;
	private TextView userSateText;
	private TextView userPointText;
	private Button userExitBt;
	private Button goodsBt;
	private Button infoBt;
	private Button pointBt;
	private Button refreshBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
		
		userNameText = (TextView) findViewById(R.id.user_center_name);
		userSateText = (TextView) findViewById(R.id.user_center_state);
		userPointText = (TextView) findViewById(R.id.user_center_point);
		userExitBt = (Button) findViewById(R.id.user_center_exit);
		goodsBt = (Button) findViewById(R.id.user_center_chz);
		infoBt = (Button)findViewById(R.id.user_center_info);
		pointBt = (Button)findViewById(R.id.user_center_getpoint);
		refreshBt = (Button)findViewById(R.id.user_center_refresh);
		setTexts();
		
		userExitBt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
				builder.setTitle(R.string.app_name);
				builder.setMessage("是否注销当前用户?");
				// Not cancelable, so back or a touch outside cannot close it; one of the two
				// buttons must be pressed.
				builder.setCancelable(false);
				builder.setPositiveButton(
						R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.dismiss();
								appUser.setState(0);
								AppPackageInfoUtil.saveState("");
								finish();
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				// Any exception from show() is caught and dropped, so the click then shows no
				// dialog.
				try{
					alert.show();
				}
				catch(Exception ex){
					
				}
			}
		});
		
		goodsBt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currentActivity,UserGoodsActivity.class);
				startActivity(intent);
			}
		});
		
		infoBt.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(appUser.getState()==3){
					Toast.makeText(currentActivity, "已绑定",2000).show();
				}else{				
					Intent intent = new Intent(currentActivity,UserSetInfoActivity.class);
					startActivity(intent);
				}
			}
		});
		
		pointBt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Sets a static flag on GamesPlazaActivityGroup before opening HomeActivityGroup
				// at group index 0; this screen then finishes.
				GamesPlazaActivityGroup.isgold = 1;
				Intent intent = new Intent(currentActivity,HomeActivityGroup.class);
				intent.putExtra("gamesGroupViewIndex", 0);
				startActivity(intent);
				finish();
			}
		});
		
		refreshBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(appUser!=null){
					if(appUser.getState()>1){
						// A full login needs a state above 1, a non-null password and an account
						// longer than 4 characters; otherwise fastLogin() is used. For example,
						// state 2 with account "abcd" falls back to fastLogin().
						if(appUser.getUser_password()!=null&&appUser.getUser_loginname()!=null&&appUser.getUser_loginname().length()>4)
							ThreadManager.login();
						else
							ThreadManager.fastLogin();
					}
					else
						ThreadManager.fastLogin();
					// Runs right after the login call returns; UIHandler calls it again with the reply.
					setTexts();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setTexts();
	}
	
	@Override
	public void onClickBackBtn(View view) {
		this.finish();
	}
	
	/**
	 * Called from onCreate, onResume, the refresh button and its login reply; does nothing while appUser is null.
	 */
	public void setTexts(){
		if(appUser!=null){
			userNameText.setText(appUser.getUser_name());
			// Bound users see their name with a bound marker. Others have the name hidden and see
			// a tappable bind prompt instead.
			if(appUser.getState()==3){
				userNameText.setVisibility(View.VISIBLE);
				userSateText.setText(" (已绑定)");
			}else{				
				userNameText.setVisibility(View.GONE);
				userSateText.setText("立即绑定");
				// A new listener is set on each redraw while the user is not bound. It checks the
				// state again at click time because it stays attached after the state later
				// becomes 3.
				userSateText.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						if(appUser.getState()==3){
							Toast.makeText(currentActivity, "已绑定",2000).show();
						}else{
							Intent intent = new Intent(currentActivity,UserSetInfoActivity.class);
							startActivity(intent);
						}
					}
				});
			}
			userPointText.setText(String.valueOf(appUser.getUser_point()));
		}
	}
}

/*
 * Shows the login form with register, change-password, fast-login, close and remember-password
 * controls. Text fields show a placeholder while empty, and remembered credentials fill the form
 * when they exist. Pressing login runs login(), which validates the input. On success it saves or
 * clears the remembered credentials, fills the shared appUser and starts ThreadManager.login();
 * the returned code chooses the toast.
 */
package com.kf.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kf.main.R;
import com.kf.main.thread.ThreadManager;
import com.kf.main.utils.AppPackageInfoUtil;

public class LoginActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	 
		setContentView(R.layout.games_login);

		//注册
		register = (TextView)findViewById(R.id.games_login_register);

		//修改密码
		rePwd= (TextView)findViewById(R.id.games_login_repwd);

		remeberCB=(CheckBox)findViewById(R.id.login_remeber);



		register.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currentActivity,RegisterActivity.class);

				startActivity(intent);

				// The login screen closes when the user moves to registration, just as it does for
				// password change.
				finish();		
			}

		});

		rePwd.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currentActivity,RePwdActivity.class);

				startActivity(intent);

				finish();		
			}

		});

		//登陆名
		loginNameText =(EditText) findViewById(R.id.login_loginname);
		loginNameText.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Runs on both focus gain and focus loss and toggles between empty and the
				// placeholder: focusing a field that shows the placeholder clears it, and leaving
				// it empty puts the placeholder back.
				if(loginNameText.getText().toString().equals("")){
					loginNameText.setText("请输入账号");
				}
				else if(loginNameText.getText().toString().equals("请输入账号")){
					loginNameText.setText("");
				}

			}

		});

		pwdText = (EditText) findViewById(R.id.login_pwd);
		pwdText.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if(pwdText.getText().toString().equals("")){
					pwdText.setText("请输入密码");
					// The placeholder uses a non-password input type so it stays readable;
					// clearing it switches back to masked password input.
					pwdText.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
				}
				else if(pwdText.getText().toString().equals("请输入密码")){
					pwdText.setText("");
					pwdText.setInputType(InputType.TYPE_CLASS_TEXT|
							InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}

			}

		});

		/**
		 * 记住密码 
		 * */
		if(AppPackageInfoUtil.getLogin() != null
				&& AppPackageInfoUtil.getLogin().indexOf(",") > 4){
			// The stored value is read as "name,password". Requiring the comma after index 4 means
			// a remembered name has at least 5 characters, the minimum that login() accepts.
			loginNameText.setText(AppPackageInfoUtil.getLogin().split(",")[0]);
			// The limit of 2 keeps any comma inside the password: "player1,ab,cd" gives the name
			// "player1" and the password "ab,cd".
			pwdText.setText(AppPackageInfoUtil.getLogin().split(",", 2)[1]);
			pwdText.setInputType(InputType.TYPE_CLASS_TEXT|
					InputType.TYPE_TEXT_VARIATION_PASSWORD);
			remeberCB.setChecked(true);
		}

		loginBt=(Button)findViewById(R.id.login_submit);
		fastLoginBt=(Button)findViewById(R.id.login_fast_login);
		fastLoginBt.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				ThreadManager.fastLogin () ;
			}

		});

		loginBt.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {

				int code=login();
				// Codes come from login(); 0 means the request has started, not that login
				// succeeded.
				switch(code){
				case 0:
					Toast.makeText(currentActivity,// 当前Activity
							"正在登录,请稍等...",//内容
							2000)//显示时间
							.show();

					break;
				case 1:
					Toast.makeText(currentActivity,
							"用户名不能为空",
							2000)//显示时间
							.show();

					break;
				case 2:
					Toast.makeText(currentActivity,
							"密码不能为空",
							2000)//显示时间
							.show();
					break;
				case 3:
					Toast.makeText(currentActivity,
							"用户名过短",
							2000)//显示时间
							.show();
					break;
				case 4:
					Toast.makeText(currentActivity,
							"密码过短",
							2000)//显示时间
							.show();
					break;
				case 5:
					Toast.makeText(currentActivity,
							"用户名过长",
							2000)//显示时间
							.show();
					break;
				case 6:
					Toast.makeText(currentActivity,
							"密码过长",
							2000)//显示时间
							.show();
					break;
				}

			}

		});

		loginClose = (Button)findViewById(R.id.login_close); 
		loginClose.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				finish();			
			}

		});

		remeberCB.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				if(remeberCB.isChecked()){
					//自动登录信息 默认为空
					AppPackageInfoUtil.saveLogin("","");
				}
			}

		});

	}


	private Button loginBt=null;
	private Button loginClose=null;

	private EditText loginNameText=null;

	private EditText pwdText=null;

	private CheckBox remeberCB=null;

	private TextView register=null;

	private TextView rePwd =null;

	private Button fastLoginBt=null;

	/**
	 * 登陆，返回输入校验结果码，0 表示已发起登录
	 */
	public int  login(){

		// The checks run in order and the first failure wins: the name "abc" with an empty
		// password returns 2, not 3. Accepted lengths are 5 to 12 for the name and 6 to 18 for the
		// password.
		int code=5;

		String loginNameStr=loginNameText.getText().toString();
		String pwdStr=pwdText.getText().toString();

		if(loginNameStr.equals("")||loginNameStr.equals("请输入账号")){
			code=1;
		}
		else if(pwdStr.equals("")){
			code=2;
		}else if(loginNameStr.length()< 5){
			code=3;
		}else if(pwdStr.length()<6){
			code=4;
		}else if(loginNameStr.length()>12){
			code=5;
		}else if(pwdStr.length()>18){
			code=6;
		}else{
			if(remeberCB.isChecked()){
				//自动登录信息
				AppPackageInfoUtil.saveLogin(loginNameStr, pwdStr);
			}else{
				AppPackageInfoUtil.saveLogin("","");
			}

			appUser.setUser_loginname(loginNameStr);
			appUser.setUser_name("");
			appUser.setUser_password(pwdStr);
			// The previous result id is reset to -1 before the new login request starts.
			serverResult.setResultId(-1);

			ThreadManager.login () ;

			code=0;

		}
		return code;
	}

}

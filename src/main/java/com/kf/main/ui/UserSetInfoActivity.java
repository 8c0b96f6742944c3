/*
 * Lets the user set a login name, email and new password, then validates them and hands them to a
 * background update. Both text fields fake a hint by swapping a fixed placeholder string in and
 * out on focus changes. Tapping submit runs register(), whose numeric code picks the toast. Only
 * code 0 writes the inherited appUser and calls ThreadManager.setUserInfo().
 */
package com.kf.main.ui;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.kf.main.R;
import com.kf.main.thread.ThreadManager;

// 用户信息界面
public class UserSetInfoActivity extends BaseActivity {

	private EditText loginNameText;
	private EditText emailText;
	private EditText newPwdText;
	private Button submitBt;
	private Button userClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.games_setuser);
		loginNameText = (EditText) findViewById(R.id.repwd_loginname);

		emailText = (EditText) findViewById(R.id.repwd_email);

		emailText.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// This runs on both gaining and losing focus. An empty field gets the placeholder
				// back, and a field still holding the placeholder is cleared so the user types
				// into a blank box.
				if (emailText.getText().toString().equals("")) {
					emailText.setText("请输入邮箱");
				} else if (emailText.getText().toString().equals("请输入邮箱")) {
					emailText.setText("");
				}
			}
		});

		submitBt = (Button) findViewById(R.id.register_submit);
		newPwdText = (EditText) findViewById(R.id.register_confirm_pwd);
		newPwdText.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// This is the same placeholder swap as the email field, plus an input-type change
				// so the placeholder is readable while typed passwords stay masked.
				if (newPwdText.getText().toString().equals("")) {
					newPwdText.setText("请输入密码");
					newPwdText.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT); // 设置显示为明文
				} else if (newPwdText.getText().toString().equals("请输入密码")) {
					newPwdText.setText("");
					newPwdText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT); // 设置显示为密文
				}
			}
		});

		// A stored user name longer than 4 characters is shown and locked against focus and
		// editing; shorter names leave the field open.
		if (appUser != null && appUser.getUser_name().length() > 4) {
			loginNameText.setText(appUser.getUser_name());
			loginNameText.setCursorVisible(false);// 设置光标不可见
			loginNameText.setFocusable(false);
			loginNameText.setFocusableInTouchMode(false);

		}
		submitBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Codes 1 to 8 each name the first check in register() that failed.
				switch (register()) {
				case 0:
					Toast.makeText(currentActivity, "正在发送...", 2000).show();
					break;
				case 1:
					Toast.makeText(currentActivity, "帐号不能为空", 2000).show();
					break;
				case 2:
					Toast.makeText(currentActivity, "密码不能为空", 2000).show();
					break;
				case 3:
					Toast.makeText(currentActivity, "用户名过短", 2000).show();
					break;
				case 4:
					Toast.makeText(currentActivity, "密码过短", 2000).show();
					break;
				case 5:
					Toast.makeText(currentActivity, "用户名过长", 2000).show();
					break;
				case 6:
					Toast.makeText(currentActivity, "密码过长", 2000).show();
					break;
					
				case 7:
					Toast.makeText(currentActivity, "邮箱地址不能为空", 2000).show();
					break;
				case 8:
					Toast.makeText(currentActivity, "邮箱地址不符合规范", 2000).show();
					break;
				default:
					break;
				}
			}
		});

		userClose = (Button) findViewById(R.id.setuser_close);
		userClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Returns 0 after saving, or the first failing rule as 1 to 8. Result starts at 1, so an empty
	 * login name returns 1 without checking the other fields. The five-character password
	 * placeholder fails the length check with 4.
	 */
	public int register() {
		int result = 1;
		String loginName = loginNameText.getText().toString();
		String email = emailText.getText().toString();
		String newpwd = newPwdText.getText().toString();
		if (!loginName.equals("")) {

			if (newpwd.equals("")) {
				result = 2;
			} else if (loginName.length() < 5) {
				result = 3;
			} else if (newpwd.length() < 6) {
				result = 4;
			} else if (loginName.length() > 12) {
				result = 5;
			} else if (newpwd.length() > 18) {
				result = 6;
			}else if (email.equals("")) {
				result = 7;
			}else if(!(email.indexOf("@")>=1 && email.indexOf("@")<=email.lastIndexOf(".") && email.lastIndexOf(".")<=email.length()-2 )){
				
				result = 8;
			}
			 else {
				appUser.setUser_loginname(loginName);
				appUser.setUser_email(email);
				appUser.setUser_res2(newpwd);
				// 更新用户信息
				ThreadManager.setUserInfo();
				result = 0;

			}
		}
		return result;
	}
}

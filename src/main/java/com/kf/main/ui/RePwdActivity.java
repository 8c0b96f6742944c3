/*
 * Collects an account, an email and a new password, and checks them in register(). When all checks
 * pass, it stores them on the inherited appUser and starts ThreadManager.repwd(). When a text
 * field is empty, its focus listener fills it with a fixed placeholder as real text. The submit
 * button turns register()'s code into a toast, so the numbers in the switch and in register() must
 * stay in step.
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

/**
 * Resets the password for an account, given its email address and a new password.
 */
public class RePwdActivity extends BaseActivity{

	private EditText loginNameText;
	private EditText emailText;
	private EditText newPwdText;
	private Button submitBt;
	private Button rePwdClose;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.games_repwd);
		
		loginNameText = (EditText) findViewById(R.id.repwd_loginname);
		// On every focus change, gained or lost, an empty field gets the placeholder and a field
		// holding exactly the placeholder is cleared. The placeholder is real text, so register()
		// counts it as an empty account.
		loginNameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(loginNameText.getText().toString().equals("")){
					loginNameText.setText("请输入账号");
				}else if(loginNameText.getText().toString().equals("请输入账号")){
					loginNameText.setText("");
				}
			}
		});
		
		emailText = (EditText) findViewById(R.id.repwd_email);
		emailText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(emailText.getText().toString().equals("")){
					emailText.setText("请输入邮箱");
				}else if(emailText.getText().toString().equals("请输入邮箱")){
					emailText.setText("");
				}
			}
		});
		
		submitBt = (Button) findViewById(R.id.register_submit);
		newPwdText = (EditText) findViewById(R.id.register_confirm_pwd);
		newPwdText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(newPwdText.getText().toString().equals("")){
					newPwdText.setText("请输入密码");
					// A non-password variation lets the placeholder show unmasked; the password
					// variation comes back once the field is cleared for typing.
					newPwdText.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
				}else if(newPwdText.getText().toString().equals("请输入密码")){
					newPwdText.setText("");
					newPwdText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);
				}
			}
		});
		
		submitBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// Codes 1 to 8 each have one message; 0 only reports that the request was started,
				// not how it ended.
				switch(register()){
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
				}
			}
		});
		
		rePwdClose = (Button) findViewById(R.id.repwd_close);
		rePwdClose.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	//返回校验结果, 0 表示已提交请求
	public int register(){
		int state = 1;
		String loginName = loginNameText.getText().toString();
		String email = emailText.getText().toString();
		String newpwd = newPwdText.getText().toString();
		
		if(loginName.equals("")||loginName.equals("请输入账号")){
			state = 1;
			return state;
		}else{
			// Checks run in a fixed order and the first failure wins: an empty password is
			// reported before a short account, so account "abc" with no password gives 2, not 3.
			if(newpwd.equals("")){
				state = 2;
				return state;
			}
			else if(loginName.length()<5){
				state = 3;
				return state;
			}
			else if(newpwd.length()<6){
				state = 4;
				return state;
			}
			else if(loginName.length()>12){
				state = 5;
				return state;
			}
			else if(newpwd.length()>18){
				state = 6;
				return state;
			}
			else if(email.equals("")){
				state = 7;
				return state;
			}
			else if(email.indexOf("@")<1||email.indexOf("@")>email.lastIndexOf(".")||email.lastIndexOf(".")>email.length()-2){
				state = 8;
				return state;
			}
			else {		
				// The new password goes into the res2 field, not the password field that
				// RegisterActivity fills.
				appUser.setUser_loginname(loginName);
				appUser.setUser_email(email);
		        appUser.setUser_res2(newpwd);		         		
				ThreadManager.repwd();
				return state = 0;
			}
		}
	}
}

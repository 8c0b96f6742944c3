/*
 * Collects an account and a password typed twice, and checks them in register(). When all checks
 * pass, it stores the account and password on the inherited appUser and starts
 * ThreadManager.register(). Both password fields use the same placeholder and masking toggle as
 * RePwdActivity on focus changes. The submit handler turns register()'s code into a toast, so the
 * codes in both places must match.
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

//注册
public class RegisterActivity extends BaseActivity {

	private EditText loginNameText;
	private EditText pwdText;
	private EditText confirmPwdText;
	private Button submitBt;
	private Button reClose;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.games_register);
		
		loginNameText = (EditText) findViewById(R.id.register_loginname);
		// Same placeholder toggle as in RePwdActivity. The account hint "请输入账号" is real text, so
		// register() counts it as an empty account.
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
		
		pwdText = (EditText) findViewById(R.id.register_pwd);
		pwdText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(pwdText.getText().toString().equals("")){
					pwdText.setText("请输入密码");
					pwdText.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
				}else if(pwdText.getText().toString().equals("请输入密码")){
					pwdText.setText("");
					pwdText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);
				}
			}
		});
		
		confirmPwdText = (EditText) findViewById(R.id.register_confirm_pwd);
		confirmPwdText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(confirmPwdText.getText().toString().equals("")){
					confirmPwdText.setText("请输入密码");
					confirmPwdText.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
				}else if(confirmPwdText.getText().toString().equals("请输入密码")){
					confirmPwdText.setText("");
					confirmPwdText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);
				}
			}
		});
		
		submitBt = (Button) findViewById(R.id.register_submit);
		submitBt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				switch(register()){
				case 0:					
					Toast.makeText(currentActivity, "正在注册,请稍等...", 2000).show();
					break;
				case 1:					
					Toast.makeText(currentActivity, "用户名不能为空", 2000).show();
					break;
				case 2:					
					Toast.makeText(currentActivity, "密码不能为空", 2000).show();
					break;
				case 3:					
					Toast.makeText(currentActivity, "两次输入密码不一致,请重新输入", 2000).show();
					break;
				case 4:					
					Toast.makeText(currentActivity, "用户名过短", 2000).show();
					break;
				case 5:					
					Toast.makeText(currentActivity, "密码过短", 2000).show();
					break;
				case 6:					
					Toast.makeText(currentActivity, "用户名过长", 2000).show();
					break;
				case 7:					
					Toast.makeText(currentActivity, "密码过长", 2000).show();
					break;
				}
			}
		});
		
		reClose = (Button) findViewById(R.id.register_close);
		reClose.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	//返回校验结果, 0 表示已提交注册
	public int register(){
		// Starts at 1, but every branch assigns and returns its own code.
		int state = 1;
		String loginName = loginNameText.getText().toString();
		String pwd = pwdText.getText().toString();
		String confirmPwd = confirmPwdText.getText().toString();
		
		if(loginName.equals("")||loginName.equals("请输入账号")){
			state = 1;
			return state;
		}else{
			// Either field being empty gives 2 before the two are compared.
			if(pwd.equals("")||confirmPwd.equals("")){
				state = 2;
				return state;
			}
			else if(!pwd.equals(confirmPwd)){
				state = 3;
				return state;
			}
			else if(loginName.length()<5){
				state = 4;
				return state;
			}
			else if(pwd.length()<6){
				state = 5;
				return state;
			}
			else if(loginName.length()>12){
				state = 6;
				return state;
			}
			else if(pwd.length()>18){
				state = 7;
				return state;
			}
			else {				
				// appUser is written only when every check passes; a failed submit leaves it
				// unchanged.
				appUser.setUser_loginname(loginName);
				appUser.setUser_password(pwd);				
				ThreadManager.register();
				return state = 0;
			}
		}
	}
	
}

/*
 * Login screen. It checks that the phone and password are non-empty, then sends a login request to
 * the common web API. A single returned account is stored and the main screen is opened. Several
 * returned accounts are offered in a ChooseSchoolDialog, and the chosen one is stored before the
 * main screen opens. The register link opens a web page, and the find-password link opens
 * FindPasswordActivity for a result that pre-fills the phone and password.
 */
package com.ralteto.HjzLsd.UserLoginActivity.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralteto.HjzLsd.CustomControl.ChooseSchoolDialog;
import com.ralteto.HjzLsd.CustomControl.CustomEditTextLayout;
import com.ralteto.HjzLsd.Global.BaseActivity.BaseTitleBarActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.MainActivity.MainActivityThis;
import com.ralteto.HjzLsd.R;
import com.ralteto.HjzLsd.UserLoginActivity.Entity.LoginInfoEntity;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;

import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseTitleBarActivity implements
		View.OnClickListener {

	public static final String EXIT = "EXIT";

	/*** 登录页面 ***/
	private CustomEditTextLayout loginPhone;
	private CustomEditTextLayout loginPWD;
	private Button loginBTN;
	private TextView registerTV;
	private TextView findPassWord;

	private MessageDialog messageDialog;
	private ChooseSchoolDialog chooseSchoolDialog;
	
	/**
	 * Request code passed to startActivityForResult when opening FindPasswordActivity.
	 */
	private int requestCode = 100;// 找回密码返回数据
	private String status = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		status = getIntent().getStringExtra("status");
		setContentViewFun(R.layout.login);
		titleBar.setTitleBackGroupRightVisible(true);
		titleBar.setTitleBackTextViewLeftVisible(false);
		titleBar.setTitleBackTextViewText(getString(R.string.userLoginTitle));
		InitView();
		ListenerView();
	}

	/** 初始化内容 **/
	private void InitView() {
		loginPhone = (CustomEditTextLayout) $.findViewById(R.id.loginPhone);
		loginPWD = (CustomEditTextLayout) $.findViewById(R.id.loginPWD);
		loginBTN = (Button) $.findViewById(R.id.loginBTN);
		registerTV = (TextView) $.findViewById(R.id.registerTV);
		findPassWord = (TextView) $.findViewById(R.id.findPassWord);
	}

	/***** 监听布局 ***/
	private void ListenerView() {
		loginBTN.setOnClickListener(this);
		registerTV.setOnClickListener(this);
		findPassWord.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerTV: {
			// 注册
			Global.intentWebView(
					this,
					fetchApplication().InitUrl(
							"/modules/school-register/"));
		}
			break;
		case R.id.findPassWord: {
			// 找回密码
			Intent intent = new Intent(this, FindPasswordActivity.class);
			startActivityForResult(intent, requestCode);
		}
			break;
		case R.id.loginBTN: {
			// 登录
			if (checkEmptyValues()) {
				LoginFun();
			}
		}
			break;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Pre-fills both fields when FindPasswordActivity reports SUCCESS, using the phone and
		// password extras it put in its result intent.
		if(requestCode == requestCode && resultCode == FindPasswordActivity.SUCCESS){
			loginPhone.setText(data.getExtras().getString("phone"));
			loginPWD.setText(data.getExtras().getString("password"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/** 检查手机号和密码不能为空 ***/
	private boolean checkEmptyValues() {
		boolean right = false;
		// The phone is trimmed before the empty check, so a phone of only spaces counts as empty.
		// The password is not trimmed here, but LoginFun trims it before sending, so a password of
		// only spaces is sent as an empty string.
		String phoneNum = loginPhone.getText().trim();
		String PWD = loginPWD.getText();
		if (phoneNum.equals("")) {// 手机号不能为空
			ToastMessage.getInstance().showToast(this,
					getString(R.string.phoneEmpty));
		} else if ("".equals(PWD)) {// 密码不能为空
			ToastMessage.getInstance()
					.showToast(this, getString(R.string.pwdEmpty));
		} else {
			right = true;
		}
		return right;
	}

	

	/*** 全局登录接口 **/
	private void LoginFun() {
		Map<String, String> map = Global.fetchWebServiceMap(fetchApplication());
		map.put("action", "login");
		map.put("loginName", loginPhone.getText().trim());
		map.put("password", loginPWD.getText().trim());
		fetchApplication().fetchWebAPI().getGetEntity(
				fetchApplication().InitUrl(
						fetchApplication().fetchWebAPI().common), map,
				apiResponse);
	}
	
	/**
	 * One handler object is reused for every LoginFun call; its response is parsed as a list of
	 * LoginInfoEntity.
	 */
	private APIResponse apiResponse = new APIResponse<List<LoginInfoEntity>>(this , true){

		@Override
		public void onStart() {
			super.onStart();
		}
		
		@Override
		public void onSuccess(List<LoginInfoEntity> entities) {
			super.onSuccess(entities);
			// With more than one entity the user picks an account in the dialog; otherwise the
			// first entity is used, so this branch expects at least one.
			if (entities.size() > 1) {
				chooseSchoolDialog = new ChooseSchoolDialog(
						LoginActivity.this);
				chooseSchoolDialog.setClassEntities(entities);
				chooseSchoolDialog
						.ChooseDialogClickListener(new ChooseSchoolDialog.ChooseDialogClickListener() {

							@Override
							public void onShare(LoginInfoEntity entity) {
								// The dialog is dismissed before the chosen entity is stored and
								// the main screen opens. Cancelling the dialog leaves the user on
								// this screen.
								if (chooseSchoolDialog != null)
									chooseSchoolDialog.dismiss();
								fetchApplication().setLoginInfo(entity);
								JumpIntent();
							}

							@Override
							public void onCancel() {
							}
						});
				chooseSchoolDialog.show();
			} else {
				fetchApplication().setLoginInfo(entities.get(0));
				JumpIntent();
			}
		}
		
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			// Only the wrong-name-or-password failure gets a specific toast, shown after the
			// superclass has handled the failure.
			if (message.contains("loginName_or_password_wrong")) {
				ToastMessage.getInstance().showToast(LoginActivity.this,
						getString(R.string.NameOrPWDError));
			}
		}
	};
	
	/***** 跳转主界面 ***/
	private void JumpIntent() {
		overridePendingTransitionIn();
		Intent intent = new Intent(LoginActivity.this,
				MainActivityThis.class);
		startActivity(intent);
		// Finishing removes the login screen from the back stack, so pressing back on the main
		// screen does not return here.
		LoginActivity.this.finish();
	}
}

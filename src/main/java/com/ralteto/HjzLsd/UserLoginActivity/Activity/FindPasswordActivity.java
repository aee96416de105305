/*
 * Password-reset screen: the user enters a phone number, requests an SMS code, then enters the
 * code and the new password twice and submits. While the screen exists, an SMS broadcast receiver
 * copies the text that Global extracts from each incoming message into the code field. Requesting
 * a code starts a 99-second countdown that locks the request button, and the countdown is stopped
 * early if the request fails. A successful reset returns the phone and password to the caller with
 * result code SUCCESS and then closes the screen. Field contents are saved and restored across
 * recreation.
 */
package com.ralteto.HjzLsd.UserLoginActivity.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.ralteto.HjzLsd.CustomControl.CustomEditTextLayout;
import com.ralteto.HjzLsd.Global.BaseActivity.BaseTitleBarActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;

import java.util.HashMap;
import java.util.Map;

/*** 找回密码 **/
public class FindPasswordActivity extends BaseTitleBarActivity implements
		View.OnClickListener {
	private CustomEditTextLayout registerPhone;
	private CustomEditTextLayout registerCode;
	private CustomEditTextLayout registerPWD;
	private CustomEditTextLayout registerAgainPWD;
	private Button registerBTNCode;
	private Button registerBTN;

	/**
	 * Null until the first code request. fetchCodeFun runs only right after this field is
	 * assigned, so its failure callback finds it set.
	 */
	private TimeCount time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewFun(R.layout.find_password);
		titleBar.setTitleBackGroupRightVisible(true);
		titleBar.setTitleBackTextViewText(getString(R.string.findPasswordTitle));
		InitView();
		ViewListener();
		RegisterReceiver();
	}

	/***** 初始化布局 **/
	private void InitView() {
		registerPhone = (CustomEditTextLayout) $.findViewById(R.id.registerPhone);
		registerPhone.setMaxLength(11);
		registerCode = (CustomEditTextLayout) $.findViewById(R.id.registerCode);
		registerCode.setMaxLength(6);
		registerBTNCode = (Button) $.findViewById(R.id.registerBTNCode);
		registerPWD = (CustomEditTextLayout) $.findViewById(R.id.registerPWD);
		registerAgainPWD = (CustomEditTextLayout) $.findViewById(R.id.registerAgainPWD);
		registerBTN = (Button) $.findViewById(R.id.registerBTN);
	}

	/***** 放短信广播 ***/
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		// Runs for each SMS broadcast while registered. Any SMS overwrites the code field with
		// whatever Global extracts from the intent.
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"android.provider.Telephony.SMS_RECEIVED")) {
				String smsCode = "";
				smsCode = Global.getInstance().getMessagesFromIntent(intent);
				registerCode.setText(smsCode);
			}
		}
	};

	/** 注册广播 ***/
	private void RegisterReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Registered in onCreate and paired with the unregister in onDestroy, so the receiver
		// lives exactly as long as the activity.
		registerReceiver(connectionReceiver, intentFilter);

	}

	/***** 关闭广播 ***/
	protected void onDestroy() {
		super.onDestroy();
		if (connectionReceiver != null) {
			unregisterReceiver(connectionReceiver);
		}
	}

	/**** 监听布局 **/
	private void ViewListener() {
		registerBTNCode.setOnClickListener(this);
		registerBTN.setOnClickListener(this);
	}

	/**** 点击事件 ***/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerBTNCode: {// 获取验证码
			if (checkEditText(false)) {
				// 99 * 1000 = 99000 ms, ticking once per second. The timer starts before the
				// request is sent, so the button locks at once instead of waiting for the
				// response.
				time = new TimeCount(99 * 1000, 1000);
				time.start();
				fetchCodeFun();
			}
		}
			break;
		case R.id.registerBTN: {
			if (checkEditText(true)) {// 确定
				findPasswordFun();
			}
		}
			break;
		}

	}

	/**** 检查输入的内容
	 * 
	 * @param status 是否提交数据 true为提交数据 false为不提交数据
	 **/
	public boolean checkEditText(boolean status) {
		// With status false only the phone is checked, which is used before requesting a code.
		// With status true, the code and both passwords must also be non-empty and the passwords
		// must match. Only the first failing check shows a toast. For example, a valid phone with
		// passwords "a1" and "a2" shows PWDDiffer and returns false.
		boolean right = false;
		String phoneNum = registerPhone.getText().toString();
		String Code = registerCode.getText().toString();
		String PWD = registerPWD.getText();
		String againPWD = registerAgainPWD.getText();

		if (phoneNum.equals("")) {
			ToastMessage.getInstance().showToast(this,
					getString(R.string.phoneEmpty));
		} else if (!Global.getInstance().isMobileNO(phoneNum)) {
			ToastMessage.getInstance().showToast(this,
					getString(R.string.PhoneWrong));
		} else if (!status) {
			right = true;
		} else if ("".equals(Code)) {
			ToastMessage.getInstance()
					.showToast(this, getString(R.string.codeEmpty));
		} else if ("".equals(PWD)) {
			ToastMessage.getInstance()
					.showToast(this, getString(R.string.pwdEmpty));
		} else if ("".equals(againPWD)) {
			ToastMessage.getInstance().showToast(this,
					getString(R.string.AgainEmpty));
		} else if (!PWD.equals(againPWD)) {
			ToastMessage.getInstance().showToast(this,
					getString(R.string.PWDDiffer));
		} else {
			right = true;
		}
		return right;
	}

	/**** 获取短信验证码 ***/
	private void fetchCodeFun() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "sendValidateCode");
		map.put("mobilenumber", registerPhone.getText().toString());
		map.put("r", fetchApplication().fetchUUID().toString());
		fetchApplication().fetchWebAPI().getGetEntity(
				fetchApplication().InitUrl(
						fetchApplication().fetchWebAPI().common), map,
				new APIResponse<String>(this, false) {

					@Override
					public void onSuccess(String response) {
						ToastMessage.getInstance().showToast(
								FindPasswordActivity.this,
								getString(R.string.SMSSendSuccess));
					}

					@Override
					public void onFailure(String message) {
						// Stopping the timer restores the button at once, so the user can retry
						// without waiting out the 99 seconds.
						time.Stop();
						ToastMessage.getInstance().showToast(
								FindPasswordActivity.this, "获取失败请稍后重试");

						super.onFailure(message);
					}

				});

	}

	/*** 找回密码接口 **/
	private void findPasswordFun() {
		// Starts from the shared web-service base map, unlike fetchCodeFun, which builds its
		// parameters from an empty HashMap.
		Map<String, String> map = Global.fetchWebServiceMap(fetchApplication());
		map.put("action", "findPassword");
		map.put("mobilenumber", registerPhone.getText().toString());
		map.put("vcode", registerCode.getText().toString());
		map.put("password", registerPWD.getText().toString());

		Global.playLog("");

		fetchApplication().fetchWebAPI().getGetEntity(
				fetchApplication().InitUrl(
						fetchApplication().fetchWebAPI().common), map,
				new APIResponse<String>(this, true) {

					@Override
					public void onSuccess(String response) {
						ToastMessage.getInstance().showToast(
								FindPasswordActivity.this,
								getString(R.string.replaceSuccess));
						// The phone and password are passed back as extras, which LoginActivity
						// uses to pre-fill its login fields.
						Intent data = new Intent();
			            data.putExtra("phone", registerPhone.getText());
			            data.putExtra("password", registerPWD.getText());
						// SUCCESS is the result code that LoginActivity.onActivityResult checks
						// for.
						FindPasswordActivity.this.setResult(SUCCESS, data);
						finish();
					}

					@Override
					public void onFailure(String message) {
						ToastMessage.getInstance().showToast(
								FindPasswordActivity.this,
								getString(R.string.replaceFailure));
						super.onFailure(message);
					}

				});

	}

	/*** 时间倒计时 ***/
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			registerBTNCode.setText("免费获取验证码");
			registerBTNCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			registerBTNCode.setClickable(false);
			// Shows whole seconds left: for example, 45500 ms remaining shows 45 through integer
			// division. Each tick also re-disables the button.
			registerBTNCode.setText(millisUntilFinished / 1000 + "秒后再次获取");
		}

		/**
		 * CountDownTimer.cancel does not call onFinish, so onFinish is called explicitly here to
		 * reset the button text and make it clickable again.
		 */
		public void Stop() {
			this.cancel();
			this.onFinish();
		}
	}

	public static final int SUCCESS = 10;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The keys must match those written in onSaveInstanceState. Missing keys return null, so a
		// field that was saved empty keeps its current text.
		if (savedInstanceState.getString("phone") != null)
			registerPhone.setText(savedInstanceState.getString("phone"));
		if (savedInstanceState.getString("code") != null)
			registerCode.setText(savedInstanceState.getString("code"));
		if (savedInstanceState.getString("pwd") != null)
			registerPWD.setText(savedInstanceState.getString("pwd"));
		if (savedInstanceState.getString("againPWD") != null)
			registerAgainPWD.setText(savedInstanceState.getString("againPWD"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Empty fields are not written, which is why the restore side tests for null.
		if (!registerPhone.getText().equals(""))
			outState.putString("phone", registerPhone.getText().toString());
		if (!registerCode.getText().equals(""))
			outState.putString("code", registerCode.getText().toString());
		if (!registerPWD.getText().equals(""))
			outState.putString("pwd", registerPWD.getText().toString());
		if (!registerAgainPWD.getText().equals(""))
			outState.putString("againPWD",
					registerAgainPWD.getText().toString());
	}

	
}

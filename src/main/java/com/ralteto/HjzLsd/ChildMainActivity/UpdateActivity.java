/*
 * Edits a parent's mobile number. The input is prefilled from the "getParentMobile" extra. When
 * the title-bar save button is tapped, the number is checked with Global.isMobileNO and sent as an
 * editChildInfo action to the common web API, together with uid, userType, the caller's "cid"
 * extra and authCode. If the response contains "edit_success", the screen returns the number under
 * "data" with Global.ResultCode and finishes, and the calling screens read that in
 * onActivityResult.
 */
package com.ralteto.HjzLsd.ChildMainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralteto.HjzLsd.Global.BaseActivity.BaseTitleBarActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.MainActivity.Entity.ChildEntity;
import com.ralteto.HjzLsd.R;
import com.ralteto.HjzLsd.UserLoginActivity.Entity.LoginInfoEntity;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;

import java.util.Map;

public class UpdateActivity extends BaseTitleBarActivity{
	private EditText m_edInput;
	private Button m_btnReplace;
	private LoginInfoEntity loginEntity;
	/**
	 * Holds the number that was sent, so the result returns that value even if the field changes
	 * while the request is running.
	 */
	private String inputPhone = null;//input 输入的
	private boolean isPhoneNum;
	private ChildEntity childEntity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		childEntity = new ChildEntity();
		setContentViewFun(R.layout.updateactivity);
		initTitleBar();
		
	}
	private View.OnClickListener OnClickListenerReplace = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		
			// The empty check trims the text, but isMobileNO gets the text untrimmed, so
			// surrounding spaces reach the validator.
			if (!m_edInput.getText().toString().trim().equals("")&&m_edInput.getText().toString().trim() != null) {
				if (!Global.getInstance().isMobileNO(m_edInput.getEditableText().toString())) {
					ToastMessage.getInstance().showToast(UpdateActivity.this, "输入的号码有误");
				}else {
					UpdateInfo();
				}
				
			}else {
				ToastMessage.getInstance().showToast(UpdateActivity.this, "请输入电话号码");
			}
			
			
		}		
	};
	/**
	 * Besides adding the save button, this also prefills the input from the launching Intent.
	 */
	public void initTitleBar(){
		m_edInput = (EditText)$.findViewById(R.id.replacePhone);
		Intent intent = getIntent();
		m_edInput.setText(intent.getStringExtra("getParentMobile"));
		m_btnReplace = (Button)getLayoutInflater().inflate(R.layout.right_btn, null);
		m_btnReplace.setText(getString(R.string.save));
		m_btnReplace.setOnClickListener(OnClickListenerReplace);
		titleBar.addRightGroupView(m_btnReplace);
		
	}
	private void getValue() {
		Intent intent = getIntent();		
		String getParentMobile = intent.getStringExtra("getParentMobile");	
	}
	private void UpdateInfo(){
		Intent intent = getIntent();
		// The number is sent exactly as typed, without trimming.
		inputPhone = m_edInput.getText().toString();
    	Map<String, String> map = Global.fetchWebServiceMap(fetchApplication());
    	map.put("action", "editChildInfo");
    	map.put("uid", fetchApplication().getLoginInfoEntity().getUid());
		map.put("userType", fetchApplication().getLoginInfoEntity().getUserType());
		map.put("cid", intent.getStringExtra("cid"));
		map.put("authCode", fetchApplication().getLoginInfoEntity().getAuthCode());
		map.put("mobile", inputPhone);
        fetchApplication().fetchWebAPI().getGetEntity(fetchApplication().InitUrl(fetchApplication().fetchWebAPI().common),
        		map, new APIResponse<String>(this){
            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);
                // Any response that does not contain "edit_success" leaves the screen open with no
                // message.
                if(string.contains("edit_success")){
                	ToastMessage.getInstance().showToast(UpdateActivity.this, "修改成功");
                	// childEntity is a fresh local object, so the caller gets the new number only
                	// through the result Intent.
                	childEntity.setParentMobile(inputPhone);
                	
                	saveFinish();
                
                }
            }
            @Override
            public void onFailure(String strMsg) {
                super.onFailure(strMsg);
            }
        });
		
		
	}
	/**
	 * The caller reads the number under "data" only when the result code is Global.ResultCode.
	 */
	private void saveFinish() {
		Intent intent = new Intent();
		intent.putExtra("data", inputPhone);
		setResult(Global.ResultCode, intent);
		finish();
	}
}

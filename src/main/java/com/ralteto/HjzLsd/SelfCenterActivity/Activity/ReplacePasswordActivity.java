/*
 * Lets the signed-in user change their password. The button runs checkEditText, which stops at the
 * first empty field or mismatch and toasts why. Only a passing check sends the old and new
 * passwords, with the user's auth code, uid and type, to the commonChange endpoint. Success toasts
 * and closes the screen. Failure toasts a generic message, plus a second one when the server
 * message contains "oldPassword_wrong".
 */
package com.ralteto.HjzLsd.SelfCenterActivity.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralteto.HjzLsd.CustomControl.CustomEditTextLayout;
import com.ralteto.HjzLsd.Global.BaseActivity.BaseTitleBarActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;

import java.util.Map;

/*
* 修改密码
* */

public class ReplacePasswordActivity extends BaseTitleBarActivity implements View.OnClickListener{
    private CustomEditTextLayout firstHandPWD;
    private CustomEditTextLayout replacePWD;
    private CustomEditTextLayout replaceAgainPWD;
    private Button replaceBTN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.replacepwd);
        titleBar.setTitleBackTextViewText("密码修改");
        InitView();
    }
    private void InitView(){
        firstHandPWD = (CustomEditTextLayout)$.findViewById(R.id.FirstHandPWD);
        replacePWD = (CustomEditTextLayout)$.findViewById(R.id.ReplacePWD);
        replaceAgainPWD = (CustomEditTextLayout)$.findViewById(R.id.ReplaceAgainPWD);
        replaceBTN = (Button)$.findViewById(R.id.ReplaceBTN);
        replaceBTN.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.ReplaceBTN:
            {
                if(checkEditText()) {
                    replacePasswordFun();                                                                            //修改密码
                }
                break;
            }

        }

    }
    /* checkEditText
    *
    * 验证输入的正确性
    *
    * */
    public boolean checkEditText(){

        boolean result = false;

        // Values are taken as typed, without trimming, so spaces count as content for the empty
        // checks and the match check.
        final String FHPWDStr = firstHandPWD.getText().toString();
        final String RPWDStr = replacePWD.getText().toString();
        final String RAPWDStr = replaceAgainPWD.getText();

        // Checks run in field order and only the first failing one is reported; for example, an
        // empty original password plus mismatched new entries shows only the original-password
        // toast.
        if("".equals(FHPWDStr)){
            ToastMessage.getInstance().showToast(this,"原始密码不能为空");
        }else if("".equals(RPWDStr)){
            ToastMessage.getInstance().showToast(this,"新密码不能为空");
        }else if("".equals(RAPWDStr)){
            ToastMessage.getInstance().showToast(this,"再次确认新密码不能为空");
        }else if(!RPWDStr.equals(RAPWDStr)){

            // Reached only when all three fields are filled; the two new entries must match
            // exactly, case and spaces included.
            ToastMessage.getInstance().showToast(this, getString(R.string.PWDDiffer));     //两次输入密码不一致
        }else
            result=true;
        return result;
    }
    /**
     * 修改密码
     *
     * */
    private void replacePasswordFun(){
        Map<String, String> map = Global.fetchWebServiceMap(fetchApplication());
        map.put("authCode",fetchApplication().getLoginInfoEntity().getAuthCode());
        map.put("uid",fetchApplication().getLoginInfoEntity().getUid());
        map.put("userType",fetchApplication().getLoginInfoEntity().getUserType());
        map.put("oldPassword",firstHandPWD.getText().toString());
        // The confirmation field is sent as the new password; checkEditText has already required
        // it to equal the first new entry.
        map.put("password",replaceAgainPWD.getText().toString());
        fetchApplication().fetchWebAPI().getGetEntity(
                fetchApplication().InitUrl(fetchApplication().fetchWebAPI().commonChange), map, new APIResponse<String>(this, true) {
            @Override
            public void onSuccess(String response) {
                ToastMessage.getInstance().showToast(ReplacePasswordActivity.this, getString(R.string.replaceSuccess));
                ReplacePasswordActivity.this.finish();
            }
            @Override
            public void onFailure(String message) {
                // The generic failure toast always comes first. The base handler then runs, and a
                // more specific toast follows when the message names a wrong old password.
                ToastMessage.getInstance().showToast(ReplacePasswordActivity.this, getString(R.string.replaceFailure));
                super.onFailure(message);
                if (message.contains("oldPassword_wrong"))
                    ToastMessage.getInstance().showToast(ReplacePasswordActivity.this, getString(R.string.oldPWDError));
            }
        });
    }
    }

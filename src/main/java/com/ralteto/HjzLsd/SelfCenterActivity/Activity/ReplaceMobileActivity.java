/*
 * Edits the account's mobile number. The EditText shows the current number from the "entity" extra
 * as a hint, and a text watcher enables the save button only while the trimmed input is non-empty
 * and differs from that number. Clicking save validates the input again, then sends it with the
 * editAccountInfo action. On success, the number is written to the login info, which is then
 * persisted, and to the entity returned to the caller.
 */
package com.ralteto.HjzLsd.SelfCenterActivity.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralteto.HjzLsd.Global.BaseActivity.BaseTitleBarActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.R;
import com.ralteto.HjzLsd.SelfCenterActivity.Entity.SelfInfoEntity;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;

import java.util.Map;

public class ReplaceMobileActivity extends BaseTitleBarActivity implements TextWatcher {

    /**
     * 电话号码
     */
    private EditText replaceMobile;
    /**
     * 个人信息
     */
    private SelfInfoEntity selfInfoEntity;
    /**
     * 保存Button
     */
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // InitView and onTextChanged read the stored number from this entity.
        selfInfoEntity = (SelfInfoEntity) getIntent().getSerializableExtra("entity");
        setContentViewFun(R.layout.replace_mobile);
        // InitTitle must run first because InitView may disable the button that InitTitle creates.
        InitTitle();
        InitView();
    }

    /**
     * 方法描述： 导航标题<br>
     */
    private void InitTitle() {
        button = (Button) getLayoutInflater().inflate(R.layout.right_btn, null);
        button.setText(getString(R.string.save));
        button.setOnClickListener(btnOnClick);
        titleBar.addRightGroupView(button);
        titleBar.setTitleBackTextViewText("更改电话");
    }

    /**
     * 方法描述： 控件初始化<br>
     */
    private void InitView() {
        replaceMobile = (EditText) $.findViewById(R.id.replaceMobile);
        replaceMobile.addTextChangedListener(this);
        // With no stored number, the field prompts for one and saving starts disabled; otherwise
        // the hint shows the current number and the field itself stays empty.
        if (Global.getInstance().isEmpty(selfInfoEntity.getMobilenumber())) {
            replaceMobile.setHint("请输入电话号码");
            button.setEnabled(false);
        } else {
            replaceMobile.setHint(selfInfoEntity.getMobilenumber());
        }
    }

    /**
     * 方法描述： 保存电话<br>
     */
    private void saveReplaceData() {
        // mobile is final, so the success callback stores exactly the value that was sent.
        final String mobile = replaceMobile.getText().toString().trim();
        Map<String, String> map = Global.fetchWebServiceMap(fetchApplication());
        map.put("action", "editAccountInfo");
        map.put("authCode", fetchApplication().getLoginInfoEntity().
                getAuthCode());
        map.put("uid", fetchApplication().getLoginInfoEntity().getUid());
        map.put("mobilenumber", mobile);
        fetchApplication().fetchWebAPI().
                getGetEntity(fetchApplication().InitUrl(
                                fetchApplication().fetchWebAPI().common),
                        map,
                        new APIResponse<String>(ReplaceMobileActivity.this) {
                            @Override
                            public void onSuccess(String str) {
                                ToastMessage.getInstance().
                                        showToast(ReplaceMobileActivity.this,
                                                "修改成功");
                                // Both the persisted login info and the returned entity get the
                                // new number, so it outlives this screen.
                                fetchApplication().
                                        getLoginInfoEntity().
                                        setMobilenumber(mobile);
                                fetchApplication().saveLoginInfo(fetchApplication().getLoginInfoEntity());
                                selfInfoEntity.setMobilenumber(mobile);
                                saveFinish();
                            }

                            @Override
                            public void onFailure(String str) {
                                super.onFailure(str);
                            }
                        });
    }


    private View.OnClickListener btnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Empty input and numbers rejected by isMobileNO each get their own toast; only input
            // that passes both checks reaches the request.
            String phoneNum = replaceMobile.getText().toString().trim();
            if (phoneNum.equals("")) {
                ToastMessage.getInstance().showToast(ReplaceMobileActivity.this,
                        getString(R.string.phoneEmpty));
            } else if (!Global.getInstance().isMobileNO(phoneNum)) {
                ToastMessage.getInstance().showToast(ReplaceMobileActivity.this,
                        getString(R.string.PhoneWrong));
            } else {
                saveReplaceData();
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: with "12345" stored, typing " 12345 " disables save because the trimmed text
        // matches; any other non-empty text enables it.
        if (s.toString().trim().equals(selfInfoEntity.getMobilenumber()) ||
                Global.getInstance().isEmpty(s.toString().trim())) {
            button.setEnabled(false);
        } else {
            button.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 方法描述： 返回保存数据<br>
     */
    private void saveFinish() {
        Intent intent = new Intent();
        // Returns the updated entity under "data" with Global.ResultCode.
        intent.putExtra("data", selfInfoEntity);
        setResult(Global.ResultCode, intent);
        finish();
    }

}

/*
 * Lets the signed-in user change their nickname. The caller passes a SelfInfoEntity under
 * "entity", and the title bar gets a save button that the TextWatcher enables only for a non-blank
 * name different from the stored login nickname. A click sends an editAccountInfo request. On
 * success the new name is written to the login info, persisted, copied into the entity and
 * returned to the caller with Global.ResultCode before the screen closes.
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

/*
* 更改昵称
* */
public class ReplaceNameActivity extends BaseTitleBarActivity implements TextWatcher{

    private Button button;
    private EditText replaceName;

    private SelfInfoEntity selfInfoEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before InitView, which calls getNickName on it to choose the hint.
        selfInfoEntity = (SelfInfoEntity) getIntent().getSerializableExtra("entity");
        setContentViewFun(R.layout.replace_name);
        InitTitle();
        InitView();
    }

    private void InitTitle(){
        // The save button is inflated on its own and added to the title bar before InitView runs,
        // so InitView can already disable it.
        button = (Button) getLayoutInflater().inflate(R.layout.right_btn,null);
        button.setText(getString(R.string.save));
        button.setOnClickListener(btnOnClick);
        titleBar.addRightGroupView(button);
        titleBar.setTitleBackTextViewText("更改名字");
    }

    private void InitView(){
        replaceName = (EditText) $.findViewById(R.id.replaceName);
        replaceName.addTextChangedListener(this);
        // With no stored nickname the hint asks for one and saving starts disabled. Otherwise the
        // current nickname is only shown as the hint, so the field itself starts empty.
        if(Global.getInstance().isEmpty(selfInfoEntity.getNickName())){
            replaceName.setHint(getString(R.string.nameEmpty));
            button.setEnabled(false);
        }else{
            replaceName.setHint(selfInfoEntity.getNickName());
        }
    }
    private View.OnClickListener btnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A blank or whitespace-only entry is rejected here with a toast even if the button
            // happens to be enabled.
            if(replaceName.getText().toString().trim().equals("")){
                ToastMessage.getInstance().showToast(ReplaceNameActivity.this,getString(R.string.nameEmpty));
            }else
              saveReplaceData();
        }
    };

    private void saveReplaceData(){
        // Trimmed once and kept final so onSuccess stores exactly the value that was sent; for
        // example "  Tom " is sent and saved as "Tom".
        final String nameStr = replaceName.getText().toString().trim();
        Map<String , String> map = Global.fetchWebServiceMap(fetchApplication());
        map.put("action", "editAccountInfo");
        map.put("authCode",fetchApplication().getLoginInfoEntity().getAuthCode());
        map.put("userType",fetchApplication().getLoginInfoEntity().getUserType());
        map.put("uid",fetchApplication().getLoginInfoEntity().getUid());
        map.put("nickname",nameStr);
        fetchApplication().fetchWebAPI().getGetEntity(
                fetchApplication().InitUrl(fetchApplication().fetchWebAPI().common), map, new APIResponse<String>(this) {
            @Override
            public void onSuccess(String response) {
                ToastMessage.getInstance().showToast(ReplaceNameActivity.this,"修改成功");
                // Login info is changed in memory first and then persisted, so later reads of
                // getLoginInfoEntity see the new name.
                fetchApplication().getLoginInfoEntity().setNickname(nameStr);
                fetchApplication().saveLoginInfo(fetchApplication().getLoginInfoEntity());
                selfInfoEntity.setNickName(nameStr);
                saveFinish();
            }
            @Override
            public void onFailure(String message) {
                super.onFailure(message);
            }
        });


    }

    @Override
    public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence s, int i, int i2, int i3) {
        // Enabled only when the trimmed text is non-empty and differs from the login nickname;
        // typing the current name again, or only spaces, keeps saving disabled.
        if(!s.toString().trim().equals(fetchApplication().getLoginInfoEntity().getNickname())&&(!Global.getInstance().isEmpty(s.toString().trim())))
            button.setEnabled(true);
        else
            button.setEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void saveFinish(){
        Intent intent = new Intent();
        // The updated entity goes back under "data" so the caller can show the new name.
        intent.putExtra("data",selfInfoEntity);
        setResult(Global.ResultCode, intent);

        HideSoftKeyBoard();
        finish();
    }
}

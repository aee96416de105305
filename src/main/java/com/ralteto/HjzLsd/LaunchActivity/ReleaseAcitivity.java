/*
 * Lets the user write a post with text and the images already chosen, and upload it. The image
 * paths live in a list held by the application; it is cleared on create and in finish, and the
 * grid adapter displays that same list. The title-bar button validates the input and sends one
 * upload request per image, all with the same parameter map and post id. One shared apiResponse
 * handles every reply, and a reply containing "share_success" sets result code 10 and closes the
 * screen. Back asks for confirmation whenever there are images or text that have not been posted.
 */
package com.ralteto.HjzLsd.LaunchActivity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.ralteto.HjzLsd.Global.BaseActivity.BaseTitleBarActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.MainActivity.Adapter.CommentAdapter;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.CustomAlertDialog;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.SystemDialog;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 发布界面操作类
 */
public class ReleaseAcitivity extends BaseTitleBarActivity implements AdapterView.OnItemClickListener {

    private CommentAdapter m_Adapter;
    private GridView m_gvShow;
    private MessageDialog m_MessageDialog;
    private EditText m_EtInput;
    private String pid;//照片墙的ID
    private int photoCount = 0;
    /**
     * This value is passed to setResult after a successful post, for the calling screen to
     * compare.
     */
    public static int resultCode = 10;
    private Button m_btnconfirm;

    private View.OnClickListener releaseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onWriteFun();
        }
    };
    /**
     * One callback instance handles the replies of every image upload sent by onWriteFun.
     */
    private APIResponse<String> apiResponse = new APIResponse<String>(this, true) {
        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);
            // The first reply containing "share_success" closes the screen, which also clears the
            // shared image list through finish.
            if (response.contains("share_success")) {//判断操作状态
                ToastMessage.getInstance().showToast(ReleaseAcitivity.this, "发表成功！");
                ReleaseAcitivity.this.setResult(ReleaseAcitivity.resultCode);
                ReleaseAcitivity.this.finish();
            }
        }

        @Override
        public void onFailure(String message) {
            Global.playLog("这是失败后的" + message.toString());
            ToastMessage.getInstance().showToast(ReleaseAcitivity.this, "发表失败，请稍后重试");
            super.onFailure(message);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.releaseactivity);
        // The shared list is cleared at start so paths left by another screen do not appear in
        // this post.
        fetchApplication().fetchListPath().clear();
        InitTitle();

    }

    /**
     * 初始化标题栏和控件
     */
    private void InitTitle() {
        titleBar.setTitleBackTextViewText("发布");
        // The button is inflated without a parent and then placed in the title bar's right-hand
        // group.
        m_btnconfirm = (Button) getLayoutInflater().inflate(R.layout.right_btn, null);
        m_btnconfirm.setText(getString(R.string.relese));
        m_btnconfirm.setOnClickListener(releaseClickListener);
        titleBar.addRightGroupView(m_btnconfirm);

        m_gvShow = (GridView) $.findViewById(R.id.gCGridView);
        m_gvShow.setFocusableInTouchMode(false);
        m_gvShow.setOnItemClickListener(this);
        // The adapter holds the same list object as the application, so later changes show once
        // the adapter is notified.
        m_Adapter = new CommentAdapter(this, fetchApplication().fetchListPath(), m_gvShow);
        m_gvShow.setAdapter(m_Adapter);
        m_EtInput = (EditText) $.findViewById(R.id.commentET);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs only when nothing is pending; otherwise the dialog's buttons
        // decide whether to leave.
        if (exitDialog()) {
            super.onBackPressed();
        }
    }

    /**
     * 没有未发布内容时返回true，否则弹出退出确认框
     */
    private boolean exitDialog() {
        boolean status = false;
        // Leaving at once requires both no images and empty text; for example, 0 images and ""
        // returns true, while 1 image or any text shows the dialog.
        if (fetchApplication().fetchListPath().size() <= 0 && m_EtInput.getText().toString().equals("")) {
            status = true;
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("ICON", R.drawable.ic_launcher);
            bundle.putString("title", "温馨提示");
            bundle.putString("message", "信息尚未发布，您确定要退出吗？");
            bundle.putString("positivebuttontext", "退出");
            bundle.putString("negativebutton", "取消");
            SystemDialog.getInstance().showSystemDialog(this, bundle, new DialogInterfaceListener(), false, false);
        }
        return status;
    }

    /**
     * 发布的点击事件
     */
    private void onWriteFun() {
        // Checks run in order: at least one image is required, then text over 100 characters is
        // rejected (101 characters shows the toast and sends nothing).
        if (fetchApplication().fetchListPath().size() == 0) {
            ToastMessage.getInstance().showToast(this, "要发表图片");
        } else if (m_EtInput.getText().toString().length() > 100) {
            ToastMessage.getInstance().showToast(this, "发布的文字过长");
        } else {
            // The post id is a UUID with its hyphens removed and upper-cased, shared by every
            // image uploaded for this post.
            pid = "" + fetchApplication().fetchUUID().toString().replaceAll("-", "").toString().toUpperCase();
            Map<String, String> map = Global.fetchWebServiceMap(fetchApplication());
            map.put("action", "sharePhotoWall");
            map.put("authCode", fetchApplication().getLoginInfoEntity().getAuthCode());
            map.put("uid", fetchApplication().getLoginInfoEntity().getUid());
            // The text is passed through Global.string2Json before being put into the request.
            map.put("shareWord", Global.string2Json(m_EtInput.getText().toString()));
            map.put("sid", fetchApplication().getLoginInfoEntity().getSid());
            map.put("pwid", pid);
            map.put("shareWhere", "square");
            // The shooting time sent is the moment the button was pressed, as yyyy-MM-dd HH:mm:ss.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sDateFormat.format(new Date());
            map.put("shootingDateTime", date);
            // Each image gets its own request, its file map keyed by a fresh UUID, while the
            // parameter map is reused; the screen size is passed along as a Point.
            for (String str : fetchApplication().fetchListPath()) {
                Map<String, String> fileMap = new HashMap<String, String>();
                fileMap.put(fetchApplication().fetchUUID().toString(), str);
                fetchApplication().fetchWebAPI().getPostFile(fetchApplication().InitUrl(fetchApplication().fetchWebAPI().common), map, fileMap, apiResponse, new Point(getScreenWidth(), getScreenHeight()));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning with request code 1110 rebinds the adapter and refreshes the grid, so the
        // list's current contents are shown.
        if (requestCode == 1110) {
            m_gvShow.setAdapter(m_Adapter);
            m_Adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void finish() {
        // The shared list is cleared before finishing, so every exit path, whether success, the
        // dialog or Back, leaves it empty.
        fetchApplication().fetchListPath().clear();
        super.finish();
    }

    private class DialogInterfaceListener implements CustomAlertDialog.MyDialogInterface {

        @Override
        public void onClickYes() {
            // Confirming leaves the screen and drops the pending content; cancelling keeps the
            // user on the screen.
            ReleaseAcitivity.this.finish();
        }

        @Override
        public void onClickCancel() {
        }
    }

}

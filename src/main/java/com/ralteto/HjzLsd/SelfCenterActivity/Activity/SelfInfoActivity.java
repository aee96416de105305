/*
 * Shows the logged-in user's profile (photo, name, mobile number and region) and lets the user
 * change each item. Each onResume asks the account API for the profile, keeps the reply in
 * selfInfoEntity and fills the views from it through BindData. Tapping the name, mobile or address
 * row passes that entity to an editing screen under request code replaceCode, and a returned
 * entity replaces it. Tapping the photo opens a camera-or-gallery dialog; the result is read from
 * the application's shared path list, uploaded and then shown. That path list is shared state and
 * is cleared after an upload, after an unreadable image and in finish().
 */
package com.ralteto.HjzLsd.SelfCenterActivity.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralteto.HjzLsd.Global.BaseActivity.BaseTitleBarActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.R;
import com.ralteto.HjzLsd.SelfCenterActivity.Entity.SelfInfoEntity;
import com.lorsalin.framelibs.CustomControl.CustomImageImportDialog;
import com.lorsalin.framelibs.CustomControl.RoundImageView;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.lorsalin.framelibs.Global.Other.Base64AndBitmap;
import com.lorsalin.framelibs.Global.Other.BitmapUtils;
import com.lorsalin.framelibs.Global.Phone.CameraActivity;
import com.lorsalin.framelibs.Global.Phone.ImportImageActivity;

import java.util.Map;

public class SelfInfoActivity extends BaseTitleBarActivity implements View.OnClickListener {

    private RoundImageView selfInfoPhoto;
    private TextView selfInfoUserName, selfInfoTVMobile, selfInfoTVAddress;
    private LinearLayout selfInfoNameLayout, selfInfoMobileLayout, selfInfoAddressLayout;
    private FrameLayout selfInfoPhotoLayout;
    /**
     * Latest profile, from the server or from an editing screen; it stays null until the first
     * fetch succeeds, and onIntent relies on that to block editing.
     */
    private SelfInfoEntity selfInfoEntity;
    private String url;
    /**
     * Request code shared by the three editing screens; onActivityResult only accepts their reply
     * when the result code equals Global.ResultCode.
     */
    private final int replaceCode = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.self_info);
        titleBar.setTitleBackTextViewText("个人资料");
        InitView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the profile each time the screen returns
        // to the front, so changes saved elsewhere show up.
        fetchData();
    }

    /**
     * 初始化控件
     */
    private void InitView() {
        selfInfoPhotoLayout = (FrameLayout) $.findViewById(R.id.selfInfoPhotoLayout);
        // Only the photo row and the three text rows get click listeners, and onClick tells them
        // apart by view id.
        selfInfoPhotoLayout.setOnClickListener(this);
        selfInfoPhoto = (RoundImageView) $.findViewById(R.id.selfInfoPhoto);
        selfInfoUserName = (TextView) $.findViewById(R.id.selfInfoTVName);
        selfInfoNameLayout = (LinearLayout) $.findViewById(R.id.selfInfoNameLayout);
        selfInfoNameLayout.setOnClickListener(this);
        selfInfoMobileLayout = (LinearLayout) $.findViewById(R.id.selfInfoMobileLayout);
        selfInfoMobileLayout.setOnClickListener(this);
        selfInfoTVMobile = (TextView) $.findViewById(R.id.selfInfoTVMobile);
        selfInfoTVAddress = (TextView) $.findViewById(R.id.selfInfoTVAddress);
        selfInfoAddressLayout = (LinearLayout) $.findViewById(R.id.selfInfoAddressLayout);
        selfInfoAddressLayout.setOnClickListener(this);
    }

    /**
     * 绑定数据到控件中
     */
    private void BindData() {
        try {
            // The photo is decoded only when the entity has one; if decoding returns null, the
            // view keeps whatever it already shows.
            if (!Global.getInstance().isEmpty(selfInfoEntity.getPhoto())) {
                String url = fetchApplication().InitUrl(selfInfoEntity.getPhoto());
                // Decodes a thumbnail at the width and height reported by the round view's
                // getPoint(), rather than at the image's full size.
                Bitmap bp = BitmapUtils.getInstance().decodeThumbBitmap(url, selfInfoPhoto.getPoint().x, selfInfoPhoto.getPoint().y);
                if (bp != null) {
                    selfInfoPhoto.setImageBitmap(bp);
                }
            }
            selfInfoUserName.setText(selfInfoEntity.getUsername());
            selfInfoTVMobile.setText(selfInfoEntity.getMobilenumber());
            // The region is shown as province, city and county joined by two spaces, so A, B and C
            // display as "A  B  C".
            selfInfoTVAddress.setText(selfInfoEntity.getProvinceName() + "  " + selfInfoEntity.getCityName() + "  " + selfInfoEntity.getCountiesName());
        } catch (Exception e) {
        }
    }

    /**
     * 获取数据
     */
    private void fetchData() {
        // Without login info there is no uid to ask for, so nothing is fetched and the views keep
        // their layout defaults.
        if (fetchApplication().getLoginInfoEntity() == null)
            return;
        Map<String, String> params = Global.fetchWebServiceMap(fetchApplication());
        Global.playLog("这是uid" + fetchApplication().getLoginInfoEntity().getUid());
        Global.playLog("这是uuid" + params.get("r"));
        // The uid is added on top of the common web-service parameters built by
        // Global.fetchWebServiceMap.
        params.put("uid", fetchApplication().getLoginInfoEntity().getUid());
        fetchApplication().fetchWebAPI().getGetEntity(fetchApplication().InitUrl("/api/account/"), params, new APIResponse<SelfInfoEntity>(this) {
            @Override
            public void onSuccess(SelfInfoEntity entity) {
                super.onSuccess(entity);
                selfInfoEntity = entity;
                if (!Global.getInstance().isEmpty(selfInfoEntity.getPhoto()) && !selfInfoEntity.getPhoto().contains("http://")) {
                    selfInfoEntity.setPhoto(fetchApplication().InitUrl(selfInfoEntity.getPhoto()));
                }
                BindData();
            }
            @Override
            public void onFailure(String msg) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selfInfoPhotoLayout:
                // The bundle is final because the anonymous dialog callback reads it; its STATUS
                // flag goes only to the gallery screen, not to the camera.
                final Bundle bundle = new Bundle();
                bundle.putBoolean("STATUS", true);
                CustomImageImportDialog dialog = new CustomImageImportDialog(this);
                dialog.setOnInterfaceClick(new CustomImageImportDialog.OnInterfaceClick() {
                    @Override
                    public void onCamera() {
                        Intent it = new Intent(SelfInfoActivity.this, CameraActivity.class);
                        // Camera and gallery share request code 1110, so onActivityResult handles
                        // both in the same way.
                        SelfInfoActivity.this.startActivityForResult(it, 1110);
                    }

                    @Override
                    public void onImportImage() {
                        Intent intent = new Intent(SelfInfoActivity.this, ImportImageActivity.class);
                        intent.putExtra(Global.BUNDLE, bundle);
                        SelfInfoActivity.this.startActivityForResult(intent, 1110);
                    }
                });
                dialog.show();
                break;
            case R.id.selfInfoNameLayout:
                onIntent(ReplaceNameActivity.class);
                break;
            case R.id.selfInfoMobileLayout:
                onIntent(ReplaceMobileActivity.class);
                break;
            case R.id.selfInfoAddressLayout:
                onIntent(ReplaceAddressActivity.class);
                break;
        }
    }

    private void onIntent(Class cls) {
        if (selfInfoEntity == null) // 资料还没取到，修改页面没有可改的数据
            return;
        Intent intent = new Intent();
        intent.setClass(this, cls);
        // The whole entity goes to the editing screen, and onActivityResult expects an updated one
        // back under the extra "data".
        intent.putExtra("entity", selfInfoEntity);
        startActivityForResult(intent, replaceCode);
        overridePendingTransitionIn();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case replaceCode:
                // Any other result code, such as a cancelled edit, leaves the current entity and
                // views unchanged.
                if (resultCode == Global.ResultCode) {
                    selfInfoEntity=(SelfInfoEntity)data.getSerializableExtra("data");
                    BindData();
                }
                break;
            case 1110:
                // Result codes 5 and 3 lead to the same upload; with any other code the picked
                // path list is left as it is.
                if (resultCode == 5) {
                    savePhoto();
                }
                if (resultCode == 3)
                {
                    savePhoto();
                }
                break;
        }
    }

    /**
     * 保存图片
     */
    private void savePhoto() {
        // The image path is read from the application's shared list; if the list is empty there is
        // nothing to upload.
        if (fetchApplication().fetchListPath().size() == 0)
            return;
        // Only the first path is used, converted with a Global.UserLogoSize square bound; a null
        // result counts as an unreadable image, and the list is cleared so a retry starts empty.
        String photo = Base64AndBitmap.getPathToBitmap(fetchApplication().fetchListPath().get(0), 0, new Point(Global.UserLogoSize, Global.UserLogoSize));
        if (photo == null) {
            ToastMessage.getInstance().showToast(this, getString(R.string.imageError));
            fetchApplication().fetchListPath().clear();
        } else {
            // The upload is a POST to the common endpoint with action editAccountInfo, plus the
            // user's authCode, uid and userType.
            Map<String, String> params = Global.fetchWebServiceMap(fetchApplication());
            params.put("action", "editAccountInfo");
            params.put("authCode", fetchApplication().getLoginInfoEntity().getAuthCode());
            params.put("uid", fetchApplication().getLoginInfoEntity().getUid());
            params.put("userType", fetchApplication().getLoginInfoEntity().getUserType());
            params.put("photo", photo);
            fetchApplication().fetchWebAPI().getPostEntity(fetchApplication().InitUrl(fetchApplication().fetchWebAPI().common), params, new APIResponse<String>(this) {
                @Override
                public void onSuccess(String entity) {
                    // The list is read again inside the callback, so it must still hold the same
                    // path when the reply arrives; the local path is shown and stored in the
                    // entity rather than a server URL.
                    selfInfoPhoto.setImageUrl(fetchApplication().fetchListPath().get(0));
                    if (selfInfoEntity != null)
                        selfInfoEntity.setPhoto(fetchApplication().fetchListPath().get(0));
                    fetchApplication().fetchListPath().clear();
                }

                @Override
                public void onFailure(String msg) {
                    super.onFailure(msg);
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing the shared list on finish stops a picked but not uploaded path from being read
        // by the next screen that uses the list.
        fetchApplication().fetchListPath().clear();
    }
}

/*
 * Shows a swipeable full-screen preview of the FileEntity list passed in the launching intent,
 * starting at the given position, with a fading "n/total" counter. The position field follows the
 * selected page and is the index that delete, download, share and tap-to-close act on. When
 * NotDeleted is 1, the delete and exit buttons are hidden. In that mode dispatchTouchEvent turns a
 * still press of 800 ms into a menu for saving or sharing to WeChat, and a short tap on a type 1
 * entry closes the screen. Otherwise the delete button asks for confirmation, removes the entry
 * and its database record, and closes the screen when no entries remain. finish returns the
 * current list as the result under Global.DELETE and evicts the cached bitmaps.
 */
package com.ralteto.HjzLsd.CameraActivity.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ralteto.HjzLsd.CameraActivity.Adapter.FileManagerPagerAdapter;
import com.ralteto.HjzLsd.CameraActivity.Entity.FileEntity;
import com.ralteto.HjzLsd.Global.BaseActivity.BaseTitleBarActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.lorsalin.framelibs.CustomControl.CustomAlertDialog;
import com.lorsalin.framelibs.CustomControl.SystemDialog;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.lorsalin.framelibs.Global.AbstractClass.BaseGlobal;
import com.lorsalin.framelibs.Global.Other.NativeImageLoader;
import com.lorsalin.framelibs.Global.Sqlite.BaseDBSQLite;
import com.lorsalin.framelibs.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileManagerActivity extends BaseTitleBarActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private FileManagerPagerAdapter myGalleryAdapter;
    private Button imagePreviewDelete;
    private ImageButton preview_ivbtn_exit;
    /**
     * True while the current gesture has stayed within 10 px of its down point; a larger move sets
     * it false.
     */
    private boolean pushStatus = true;
    private float startX;
    private float startY;
    /**
     * Time in milliseconds of the last ACTION_DOWN in view-only mode, compared with upTime to
     * detect a short tap; reset to 0 after each ACTION_UP.
     */
    private long downTime;
    private long upTime;
    private FrameLayout mflFinish;
    private ArrayList<FileEntity> entities = new ArrayList<FileEntity>();
    private ViewPager previewViewPager;
    /**
     * Index of the page on screen. It starts from the "position" extra and is updated in
     * onPageSelected.
     */
    private int position = 0;
    private int notDeleted = 0;//为1时隐藏删除按钮
    private TextView image_preview_tv_num;
    /**
     * Posted on ACTION_DOWN with an 800 ms delay and removed on a move or on ACTION_UP, so the
     * menu opens only after a still press of at least 800 ms.
     */
    private Runnable mLongPressRunnable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus(false);
        setContentView(R.layout.imagepreview);
        // The extras are read before any view is built: NotDeleted selects view-only mode, the
        // list under Global.ENTITY is the data shown, and position is the first page.
        notDeleted = this.getIntent().getIntExtra("NotDeleted", 0);
        entities = (ArrayList<FileEntity>) this.getIntent().getSerializableExtra(Global.ENTITY);
        position = getIntent().getIntExtra("position", 0);
        previewViewPager = (ViewPager) $.findViewById(com.ralteto.HjzLsd.R.id.previewViewPager);
        myGalleryAdapter = new FileManagerPagerAdapter(this, entities, previewViewPager);

        previewViewPager.setAdapter(myGalleryAdapter);
        previewViewPager.setPageMargin(10);
        // The pager opens at the same index that setTextViewNum uses below, so the page and the
        // counter agree before any swipe.
        previewViewPager.setCurrentItem(position);

        imagePreviewDelete = (Button) $.findViewById(R.id.imagePreviewDelete);
        imagePreviewDelete.setOnClickListener(this);
        previewViewPager.setOnPageChangeListener(this);
        preview_ivbtn_exit = (ImageButton) $.findViewById(R.id.preview_ivbtn_exit);
        preview_ivbtn_exit.setOnClickListener(this);

        // View-only mode hides both buttons; its gestures are handled in dispatchTouchEvent
        // instead.
        if (notDeleted == 1) {
            imagePreviewDelete.setVisibility(View.GONE);
            preview_ivbtn_exit.setVisibility(View.GONE);
        } else {
            imagePreviewDelete.setVisibility(View.VISIBLE);
            preview_ivbtn_exit.setVisibility(View.VISIBLE);
        }
        image_preview_tv_num = (TextView) $.findViewById(R.id.image_preview_tv_num);
        setTextViewNum(position);
        mLongPressRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                showDialog();
            }
        };

    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS in the window attributes. onCreate passes false,
     * which clears the flag so the status bar is not translucent.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (notDeleted == 1) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                pushStatus = true;
                startX = ev.getX();
                startY = ev.getY();
                downTime = System.currentTimeMillis();
                upTime = 0;
                // Arms the long press; the menu opens only if nothing removes this runnable within
                // 800 ms.
                previewViewPager.postDelayed(mLongPressRunnable, 800);
            }
            if (ev.getAction() == MotionEvent.ACTION_MOVE
                    && (Math.abs(ev.getX() - startX) > 10 || Math.abs(ev.getY() - startY) > 10)) {
                pushStatus = false;
                previewViewPager.removeCallbacks(mLongPressRunnable);
            }
            if (ev.getAction() == MotionEvent.ACTION_UP && pushStatus) {
            }
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                upTime = System.currentTimeMillis();
                // Tap rule: less than 300 ms and under 3 px on both axes, on an entry of type 1. A
                // down at (100,200) and an up at (101,202) 150 ms later closes the screen; the
                // same lift after 350 ms does not.
                if (upTime - downTime < 300 &&
                        (Math.abs(ev.getX() - startX) < 3 && Math.abs(ev.getY() - startY) < 3)
                        && entities.get(position).getType() == 1) {
                    this.finish();
                }
                // Any pending long press is cancelled on lift, so a press shorter than 800 ms
                // never opens the menu.
                previewViewPager.removeCallbacks(mLongPressRunnable);
                downTime = 0;
            }
        } else {
            // Edit mode only records whether the gesture moved more than 10 px; nothing further
            // happens on lift.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                pushStatus = true;
                startX = ev.getX();
                startY = ev.getY();
            }
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (Math.abs(ev.getX() - startX) > 10 || Math.abs(ev.getY() - startY) > 10) {
                    pushStatus = false;
                }
            }
            if (ev.getAction() == MotionEvent.ACTION_UP && pushStatus) {
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    /*
* 添加动画
* */
    private void addAnimation() {
        // Toggles the delete button. When it is visible, it slides 90 px down from 0 over 400 ms
        // and is marked INVISIBLE; otherwise it slides from 90 back to 0 and is shown. In
        // view-only mode nothing happens.
        AnimatorSet animatorSet = new AnimatorSet();

        if (notDeleted != 1) {
            if (imagePreviewDelete.getVisibility() == View.VISIBLE) {
                //显示在隐藏
                animatorSet.playTogether(ObjectAnimator.ofFloat(imagePreviewDelete, "translationY", 0, 90));
                imagePreviewDelete.setVisibility(View.INVISIBLE);
            } else {
                //隐藏到显示
                animatorSet.playTogether(ObjectAnimator.ofFloat(imagePreviewDelete, "translationY", 90, 0));
                imagePreviewDelete.setVisibility(View.VISIBLE);
            }
            animatorSet.setDuration(400);
            animatorSet.start();
        }
    }
    /*
            * 点击删除图片
            * */
    private void DeleteImageFun(final String path) {
        // The dialog contents are passed as bundle keys that SystemDialog reads. The positive
        // button runs deleteImage with the same path; cancel does nothing.
        Bundle bundle = new Bundle();
        bundle.putInt("ICON", com.ralteto.HjzLsd.R.drawable.ic_launcher);
        bundle.putString("title", getString(R.string.reminder));
        bundle.putString("message", getString(R.string.delete_message));
        bundle.putString("positivebuttontext", getString(R.string.OK));
        bundle.putString("negativebutton",
                getString(R.string.Cancel_No_Spacing));
        SystemDialog.getInstance().showSystemDialog(this, bundle,
                new CustomAlertDialog.MyDialogInterface() {
                    @Override
                    public void onClickYes() {
                        // 删除图片

                        deleteImage(path);

                    }

                    @Override
                    public void onClickCancel() {
                    }
                });
    }

    @Override
    /**
     * 从界面删除图片
     * path 图片路径
     */
    public void deleteImage(String path) {
        File file = new File(path);
        // The photoGroupDetail row whose fileOriginOnLocal equals path is removed only when that
        // file exists on disk; the file itself is not deleted here.
        if (file.exists()) {
            fetchApplication().fetchDBSQLite().deleteById(fetchApplication().fetchDBSQLite().photoGroupDetail,"fileOriginOnLocal",path);//从本地数据库删除图片记录
        }
        // The entry at position is removed from the list whether or not a row was deleted.
        // position is the current page because onPageSelected keeps it in step.
        entities.remove(position);
        myGalleryAdapter.notifyDataSetChanged();
        // An empty list closes the screen through finish, which then returns the empty list.
        // Otherwise the counter is redrawn from the page the pager now shows.
        if (entities.size() == 0) {
            this.finish();
        } else {
            setTextViewNum(previewViewPager.getCurrentItem());
        }


    }

    private void setTextViewNum(int curr) {
        // The counter is 1-based, so index 0 of 5 entries shows "1/5". Each call restarts the
        // fade.
        image_preview_tv_num.setText((curr + 1) + "/" + entities.size());
        AnimationToAlpha();
    }

    private void AnimationToAlpha() {
        // Fades the counter from fully opaque to transparent over 2000 ms, so it shows briefly
        // after each page change or deletion.
        ObjectAnimator oa = ObjectAnimator.ofFloat(image_preview_tv_num, "alpha", 1f, 0f);
        oa.setDuration(2000);
        oa.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.preview_ivbtn_exit) {
            this.finish();
        }
        if (id == R.id.imagePreviewDelete) {
            // Deletes the entry on the current page, using that entity's path.
            DeleteImageFun(entities.get(position).getPath());
        }
    }

    public void showDialog() {
        // The item index picks the switch case: 0 saves through getFile, 1 shares to WeChat
        // friends, 2 shares to WeChat Moments.
        String[] mItems = {"保存到手机","分享给微信好友","分享到微信朋友圈"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);//窗口类型
        builder.setItems(mItems, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 点击后的操作
                switch (which){
                    case 0:
                        getFile(position);
                        break;
                    case 1:

                        // Only type 1 entries can be shared; any other type gets a toast instead.
                        // ShareSDK is initialised on each share before the platform is fetched.
                        if (entities.get(position).getType()==1) {
                            ToastMessage.getInstance().showToast(FileManagerActivity.this,"正在分享，请稍后");
                            ShareSDK.initSDK(FileManagerActivity.this);
                            Platform.ShareParams sp = new Platform.ShareParams();
                            String path = entities.get(position).getPath(); // a file on the phone goes as an image path, not a URL
                            if (path.matches("https?://.*")) sp.setImageUrl(path); else sp.setImagePath(path);
                            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                            sp.setShareType(Platform.SHARE_IMAGE);
                            // The share result is reported only as a toast, for success, failure
                            // or cancel.
                            wechat.setPlatformActionListener(new PlatformActionListener() {
                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                    ToastMessage.getInstance().showToast(FileManagerActivity.this,"分享成功");
                                }
                                @Override
                                public void onError(Platform platform, int i, Throwable throwable) {
                                ToastMessage.getInstance().showToast(FileManagerActivity.this,"分享失败");
                                }
                                @Override
                                public void onCancel(Platform platform, int i) {
                                    ToastMessage.getInstance().showToast(FileManagerActivity.this,"您取消了分享");
                                }
                            });
                            wechat.share(sp);
                        }else{
                            ToastMessage.getInstance().showToast(FileManagerActivity.this,"暂不支持分享此类型");
                        }
                        break;
                    case 2:

                        // Same steps as case 1, but sent to the WechatMoments platform.
                        if (entities.get(position).getType()==1) {
                            ToastMessage.getInstance().showToast(FileManagerActivity.this,"正在分享，请稍后");
                            ShareSDK.initSDK(FileManagerActivity.this);
                            Platform.ShareParams sp = new Platform.ShareParams();
                            String path = entities.get(position).getPath(); // a file on the phone goes as an image path, not a URL
                            if (path.matches("https?://.*")) sp.setImageUrl(path); else sp.setImagePath(path);
                            Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
                            sp.setShareType(Platform.SHARE_IMAGE);
                            moments.setPlatformActionListener(new PlatformActionListener() {
                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                    ToastMessage.getInstance().showToast(FileManagerActivity.this,"分享成功");
                                }
                                @Override
                                public void onError(Platform platform, int i, Throwable throwable) {
                                    ToastMessage.getInstance().showToast(FileManagerActivity.this,"分享失败");
                                }
                                @Override
                                public void onCancel(Platform platform, int i) {
                                    ToastMessage.getInstance().showToast(FileManagerActivity.this,"您取消了分享");
                                }
                            });
                            moments.share(sp);
                        }else{
                            ToastMessage.getInstance().showToast(FileManagerActivity.this,"暂不支持分享此类型");
                        }
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * 下载文件
     * position
     */
    public void getFile(final int position) {
        // Passes the type and path of the entry at the given index to Global.downFile. On success
        // it shows a toast and asks the media scanner to scan the path held in Global.myFile, so
        // gallery apps can list the saved file. A failure goes to APIResponse's own handling.
        Global.downFile(FileManagerActivity.this,entities.get(position).getType(),entities.get(position).getPath(),new APIResponse<String>(this) {
            @Override
            public void onSuccess(String result) {
                ToastMessage.getInstance().showToast(FileManagerActivity.this,"下载完成");
                MediaScannerConnection.scanFile(FileManagerActivity.this,
                        new String[] { Global.myFile.toString() }, null,
                        null);
            }

            @Override
            public void onFailure(String err) {
                super.onFailure(err);
            }
        });

    }
    @Override
    public void finish() {
        // The exit button, a short tap and an emptied list all close through this override, which
        // returns the current list under result code Global.DELETE so the caller sees any
        // deletions.
        Intent intent = new Intent();
        intent.putExtra(Global.ENTITY, entities);
        this.setResult(Global.DELETE, intent);
        super.finish();
        // After super.finish, the pager's views are removed and each entry's cached bitmap is
        // evicted. The cache key is fetchUrlDownName of the path followed by the adapter point's x
        // and y, so for a point of 720 by 1280 the key ends in "7201280".
        previewViewPager.removeAllViews();
        for(FileEntity entity:entities){
            NativeImageLoader.getInstance().removeBitmap(BaseGlobal.fetchUrlDownName(entity.getPath())+myGalleryAdapter.getmPoint().x+myGalleryAdapter.getmPoint().y);

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps position in step with the shown page for the delete, share, download and tap
        // checks, and redraws the counter.
        this.position=position;
        setTextViewNum(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}

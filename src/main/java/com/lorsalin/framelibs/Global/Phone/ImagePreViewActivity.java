/*
 * Full-screen pager for browsing the shared list of image paths, starting at the index given in
 * the "position" extra. A single tap, detected in dispatchTouchEvent, slides the delete button in
 * or out, but only when the current path does not start with "http". Confirming a deletion removes
 * the path, refreshes the adapter so pages rebuild, and closes the screen once the list is empty.
 * A "n/total" counter is redrawn and faded out on each page change. On finish, cached bitmaps for
 * every path are evicted with a key built from the path and the adapter's last measured size.
 */
package com.lorsalin.framelibs.Global.Phone;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.lorsalin.framelibs.CustomControl.CustomAlertDialog;
import com.lorsalin.framelibs.CustomControl.SystemDialog;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;
import com.lorsalin.framelibs.Global.AbstractClass.BaseGlobal;
import com.lorsalin.framelibs.Global.Other.NativeImageLoader;
import com.lorsalin.framelibs.Global.Phone.Adapter.MyGalleryAdapter;
import com.lorsalin.framelibs.R;

public class ImagePreViewActivity extends ApplicationActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager previewViewPager;
    private MyGalleryAdapter myGalleryAdapter;
    private String tempPath;
    private int position;
    private ImageButton preview_ivbtn_exit;
    private Button imagePreviewDelete;
    /**
     * Set true on ACTION_DOWN and cleared once the finger moves more than 10 px on either axis;
     * ACTION_UP counts as a tap only while it is still true.
     */
    private boolean pushStatus = true;
    // 按下时的触摸坐标,用于判断是否为单击
    private float startX;
    private float startY;
    private TextView image_preview_tv_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagepreview);
        position = getIntent().getIntExtra("position", 0);
        previewViewPager = (ViewPager) $.findViewById(R.id.previewViewPager);
        myGalleryAdapter = new MyGalleryAdapter(this, fetchApplication(), previewViewPager);
        previewViewPager.setAdapter(myGalleryAdapter);
        // The page change listener is registered only later, so this jump does not update the
        // counter; setTextViewNum is called by hand at the end of onCreate.
        previewViewPager.setCurrentItem(position);
        previewViewPager.setPageMargin(10);
        imagePreviewDelete = (Button) $.findViewById(R.id.imagePreviewDelete);
        imagePreviewDelete.setOnClickListener(this);
        previewViewPager.setOnPageChangeListener(this);
        preview_ivbtn_exit = (ImageButton) $.findViewById(R.id.preview_ivbtn_exit);
        preview_ivbtn_exit.setOnClickListener(this);
        image_preview_tv_num =(TextView)$.findViewById(R.id.image_preview_tv_num);
        setTextViewNum(position);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            pushStatus = true;
            startX = ev.getX();
            startY = ev.getY();
        }
        // Example: down at (100,100) and a move to (112,100) give dx 12, which is over 10, so the
        // gesture is no longer a tap.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && ((Math.abs(ev.getX() - startX) > 10) || (Math.abs(ev.getY() - startY) > 10))) {
            pushStatus = false;
        }
        // A tap also needs exactly one pointer and an up position strictly under 10 px from the
        // down point on both axes.
        if (ev.getAction() == MotionEvent.ACTION_UP && pushStatus && ev.getPointerCount() == 1 && Math.abs(ev.getX() - startX) < 10
                && Math.abs(ev.getY() - startY) < 10) {
            // Remote images never toggle the delete button, so only local paths can be deleted
            // from this screen.
            if (!fetchApplication().fetchListPath().get(previewViewPager.getCurrentItem()).startsWith("http")) {
                addAnimation();
            }
        }
        // The event is always passed on, so the pager still receives swipes and taps.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 创建动画
     */
    private void addAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        // When visible, the button slides down 90 px and is set invisible; otherwise it is made
        // visible and slides back to 0, each over 400 ms.
        if (imagePreviewDelete.getVisibility() == View.VISIBLE) {
            animatorSet.playTogether(ObjectAnimator.ofFloat(imagePreviewDelete, "translationY", new float[] { 0, 90 }));
            imagePreviewDelete.setVisibility(View.INVISIBLE);
        } else {
            animatorSet.playTogether(ObjectAnimator.ofFloat(imagePreviewDelete, "translationY", new float[] { 90, 0 }));
            imagePreviewDelete.setVisibility(View.VISIBLE);
        }
        animatorSet.setDuration(400);
        animatorSet.start();
    }

    private String getCurrentPath() {
        return fetchApplication().fetchListPath().get(previewViewPager.getCurrentItem());
    }

    private void setCurrentPath(String path) {
        fetchApplication().fetchListPath().set(previewViewPager.getCurrentItem(), path);
    }

    /**
     * 确认后删除指定的图片地址
     */
    private void DeleteImageFun(final String path) {
        Bundle bundle = new Bundle();
        bundle.putInt("ICON", R.drawable.ic_launcher);
        bundle.putString("title", getString(R.string.reminder));
        bundle.putString("message", getString(R.string.delete_message));
        bundle.putString("positivebuttontext", getString(R.string.OK));
        bundle.putString("negativebutton", getString(R.string.Cancel_No_Spacing));
        // The path is captured when the button is pressed; nothing changes until the user
        // confirms.
        SystemDialog.getInstance().showSystemDialog(this, bundle, new CustomAlertDialog.MyDialogInterface() {

            @Override
            public void onClickYes() {
                // The list is changed before notifyDataSetChanged so the rebuilt pages and the
                // count reflect the removal.
                fetchApplication().removeListPath(path);
                myGalleryAdapter.notifyDataSetChanged();
                // With no paths left the screen closes; otherwise the counter is redrawn for
                // whatever index the pager now shows.
                if (fetchApplication().fetchListPathCount() == 0) {
                    finish();
                } else {
                    setTextViewNum(previewViewPager.getCurrentItem());

                }
            }

            @Override
            public void onClickCancel() {

            }
        });

    }

    /**
     * 显示当前图片的序号
     */
    private void setTextViewNum(int current) {
        // current+1 is added as an int before the string joins, so index 0 in a list of 5 shows
        // "1/5"; the text then fades from opaque to transparent over 2 s.
        image_preview_tv_num.setText(current+1+"/" + fetchApplication().fetchListPathCount());
        AnimationToAlpha();
    }
    /**
     * 设置文本编辑框的动画
     */
    private void AnimationToAlpha(){
        ObjectAnimator oa= ObjectAnimator.ofFloat(image_preview_tv_num,"alpha",new float[]{1,0});
        oa.setDuration(2000);
        oa.start();
    }
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.preview_ivbtn_exit) {
            finish();
        }
        if (viewId == R.id.imagePreviewDelete) {
            DeleteImageFun(fetchApplication().fetchListPath().get(previewViewPager.getCurrentItem()));
        }
    }

    @Override
    public void finish() {
        // Cached bitmaps are released for every path still in the shared list, so deleted paths
        // are not evicted here.
        super.finish();
        previewViewPager.removeAllViews();
        for (String path : fetchApplication().fetchListPath()) {
            // Example: if fetchUrlDownName returns "a" and the point is (720,1280), the key is
            // "a7201280".
            NativeImageLoader.getInstance().removeBitmap(BaseGlobal.fetchUrlDownName(path) + myGalleryAdapter.getmPoint().x + myGalleryAdapter.getmPoint().y);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Runs on each page change, redrawing "n/total" and restarting its fade.
        setTextViewNum(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}

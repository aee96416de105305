/*
 * A face (emoji) panel placed under a text field: a ViewPager shows four pages of face grids, a
 * row of four dots marks the current page, and a toggle button switches between this panel and the
 * soft keyboard. The hosting screen must supply the target field with setSendEditText; without it
 * the button hides the view and face taps do nothing. Tapping a face calls onItemClick, which
 * inserts the face name carrying an image span into the field, or deletes when the name is
 * "delete". The bottom field, updated on size changes, is compared with getBottom() to tell
 * whether the keyboard is pushing the view up, and onViewStatus uses that to show or hide the view
 * and pick the toggle image.
 */
package com.ralteto.HjzLsd.CustomControl;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralteto.HjzLsd.R;

import java.lang.reflect.Field;

/**
 * 显示表情键盘.
 */
public class CustomSendFaceView extends LinearLayout implements View.OnClickListener, GridViewAdapter.OnItemListener {

    private ViewPager advPager = null;
    private LinearLayout group;
    private AdvAdapter advAdapter;
    private LayoutInflater inflater;
    private boolean isFirst = true;
    private DeleteEditText sendEditText;
    private FrameLayout sendFaceLayoutShowImage;
    private ImageView BTNTB;
    private View view;
    /**
     * The lowest bottom edge laid out so far (keyboard closed); a getBottom() above it means the
     * keyboard has pushed the view up.
     */
    private int bottom;
    private boolean status = false;

    public CustomSendFaceView(Context context) {
        super(context);
        Init();
    }

    public CustomSendFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomSendFaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void Init() {
        inflater = LayoutInflater.from(getContext());
        // With a non-null root, inflate attaches the layout to this view and returns this view, so
        // view is this object and its visibility changes show or hide the whole panel.
        view = inflater.inflate(R.layout.send_face, this);
        // The layout editor gets only the inflated layout; the pager, dots and listeners are set
        // up at run time.
        if (!isInEditMode()) {
            advPager = (ViewPager) findViewById(R.id.adv_pager);
            group = (LinearLayout) findViewById(R.id.viewGroup);
            sendFaceLayoutShowImage = (FrameLayout) findViewById(R.id.sendFacelayoutShowImage);
            BTNTB = (ImageView) findViewById(R.id.BTNTB);
            BTNTB.setOnClickListener(this);
            advAdapter = new AdvAdapter();
            advPager.setAdapter(advAdapter);
            advPager.setOnPageChangeListener(new GuidePageChangeListener());
            initViewPager();
        }
    }

    private void initViewPager() {
        group.removeAllViews();
        // Four dots, one per AdvAdapter page; both counts must change together.
        for (int i = 0; i < 4; i++) {
            ImageView view = new ImageView(getContext());
            view.setPadding(5, 0, 5, 0);
            group.addView(view);
        }
        showSelectDot(0);
    }

    public void setSendEditText(DeleteEditText sendEditText) {
        this.sendEditText = sendEditText;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeping the maximum makes bottom the position with the keyboard closed: if it was 1800
        // and the keyboard shrinks the window so getBottom() is 1100, bottom stays 1800 and 1800 >
        // 1100 reads as keyboard up.
        bottom = Math.max(bottom, getBottom());
        Log.i("wade", "onSizeChanged");
    }

    /**
     * 多线程处理显示表情键盘
     *
     * @param status 是否显示
     */
    private void setFaceViewStatus(final int status) {
        // Posting defers the visibility change to a later pass of this thread's message queue,
        // after the keyboard hide request made just before it in onClick.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                sendFaceLayoutShowImage.setVisibility(status);
            }
        });
    }

    /**
     * 控制表情依赖view的显示
     */
    public void onViewStatus() {
        // Deferred the same way, so it reads the panel's visibility and getBottom() after changes
        // already queued on this thread have run.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (sendEditText != null) {

                    // Shown while the face panel is open or while the keyboard is up (the view
                    // sits above its recorded bottom).
                    if (sendFaceLayoutShowImage.getVisibility() == View.VISIBLE || bottom > getBottom()) {
                        view.setVisibility(View.VISIBLE);
                        if (sendFaceLayoutShowImage.getVisibility() == View.VISIBLE)//判断确定按钮显示隐藏
                            BTNTB.setImageResource(R.drawable.software);
                        else
                            BTNTB.setImageResource(R.drawable.icon);
                    } else {
                        // INVISIBLE keeps the view's space in the layout, unlike the GONE used for
                        // the face panel itself.
                        view.setVisibility(View.INVISIBLE);
                    }
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.BTNTB:
                if (sendEditText == null) {
                    view.setVisibility(INVISIBLE);
                } else if (sendFaceLayoutShowImage.getVisibility() == View.VISIBLE) {
                    // From panel to keyboard: the panel is removed at once and the keyboard is
                    // requested for the field.
                    sendFaceLayoutShowImage.setVisibility(View.GONE);
                    showInputSoft();
                } else {
                    // status is true while the keyboard is up (the view sits above its bottom).
                    if (getBottom() == bottom) {
                        status = false;
                    } else {
                        status = true;
                    }
                    // Hides the keyboard, then shows the face panel in its place.
                    hideInputSoft();
                    setFaceViewStatus(View.VISIBLE);


                }
                break;
        }
    }

    /**
     * 隐藏输入法
     */
    public void hideInputSoft() {
        if (sendEditText != null) {
            InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(sendEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示输入法
     */
    public void showInputSoft() {
        if (sendEditText != null) {
            InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.showSoftInput(sendEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onItemClick(String bitmapName) {
        if (sendEditText != null) {
            // Delete cells pass the literal name "delete"; every other name becomes text with an
            // image span, so reading the field's text back yields the face names.
            if (!bitmapName.equals("delete")) {
                SpannableString spannableString = new SpannableString(
                        bitmapName);
                sendEditText.insertText(fetchFace(getContext(), spannableString, bitmapName, 0, spannableString.length()));
            } else {
                sendEditText.deleteText();
            }
        }
    }


    /**
     * 构建表情文字
     *
     * @param spannableString 表情文字
     * @param bitmapName      图片名称,显示在sendEditText的文字
     * @param start           图片开始位置,为0
     * @param end             图片结束位置,为bitmapName字符的长度
     * @return bitmapName所对应的spannableString, 如果不能找到相应的图片则是bitmapName内容
     */
    public SpannableString fetchFace(Context context, SpannableString spannableString, String bitmapName, int start, int end) {
        try {
            // Looks up a drawable by field name on R.drawable through reflection; a name with no
            // such field throws, is caught, and the text comes back without a span, so an unknown
            // name is inserted as plain text.
            Field field = R.drawable.class.getDeclaredField(bitmapName);
            int resourceId = Integer.parseInt(field.get(null).toString());
            if (resourceId != 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
                ImageSpan imageSpan = new ImageSpan(context, bitmap);
                // The span covers start to end, so the whole name displays as one image;
                // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of it.
                spannableString.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {

        }
        return spannableString;
    }

    private class AdvAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Matches the four dots built in initViewPager.
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the grid itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView gridView = new GridView(getContext());
            gridView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // Seven columns lay GridViewAdapter's 21 cells out in three rows.
            gridView.setNumColumns(7);
            gridView.setSelector(R.color.bg_transparency);
            // Page p starts at face p*20: page 0 covers 0–19 and page 2 covers 40–59, and the 21st
            // cell of each grid is the delete cell.
            GridViewAdapter gridViewAdapter = new GridViewAdapter(getContext(), inflater, position * 20);
            gridViewAdapter.setOnItemListener(CustomSendFaceView.this);
            gridView.setAdapter(gridViewAdapter);
            container.addView(gridView);
            return gridView;
        }
    }

    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // position is already 0–3 with four pages, so the modulo leaves it unchanged.
            showSelectDot(position % 4);
        }
    }

    private void showSelectDot(int pos) {
        int count = group.getChildCount();
        // Exactly one dot gets the selected background; a pos outside 0–3 leaves every dot
        // unselected.
        for (int i = 0; i < count; i++) {
            ImageView iv = (ImageView) group.getChildAt(i);
            if (i == pos) {
                iv.setBackgroundResource(R.drawable.dot_selected);
            } else {
                iv.setBackgroundResource(R.drawable.dot_unselected);
            }
        }
    }
}

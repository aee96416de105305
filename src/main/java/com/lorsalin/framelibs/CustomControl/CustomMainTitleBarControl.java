/*
 * A title bar holding a title text and a left image, where a tap on the image is passed to an
 * optional TitleBarOnClickListener. Init hands the layout and this view to ActionActivity and
 * looks up the child views through it. In the layout editor's edit mode the lookups and the
 * Application cast are skipped, so the view fields stay null there.
 */
package com.lorsalin.framelibs.CustomControl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;
import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.R;

public class CustomMainTitleBarControl extends LinearLayout implements View.OnClickListener {


    private TextView title_tv_text;//标题
    private ImageView title_bar_iv_left;//左边Image

    /**
     * May stay null; onClick then ignores taps.
     */
    private TitleBarOnClickListener titleBarOnClickListener;
    private BaseApplication myApplication;

    public interface TitleBarOnClickListener {
        void Title_Left_OnListener();
    }

    public void setTitleBarOnClickListener(TitleBarOnClickListener titleBarOnClickListener) {
        this.titleBarOnClickListener = titleBarOnClickListener;
    }


    public CustomMainTitleBarControl(Context context) {
        super(context);
        Init(context);
    }


    public CustomMainTitleBarControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    private void Init(Context context) {
        ActionActivity actionActivity = new ActionActivity(context, R.layout.custom_main_tiltle_bar, this);
        if (!this.isInEditMode()) {
            // The context must be an Activity whose Application is a BaseApplication, or this cast
            // throws ClassCastException.
            myApplication = (BaseApplication) ((Activity) context).getApplication();
            title_tv_text = (TextView) actionActivity.findViewById(R.id.title_tv_text);
            title_bar_iv_left = (ImageView) actionActivity.findViewById(R.id.title_bar_iv_left);
            // This view is the click listener, and onClick filters by view id.
            title_bar_iv_left.setOnClickListener(this);
        }
    }

    /**
     * Uses the TextView found in Init, so it needs a view built outside edit mode.
     */
    public void setTitle_bar_tv_text(String text) {
        this.title_tv_text.setText(text);
    }

    public void setImageResource(int resId) {
        this.title_bar_iv_left.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.title_bar_iv_left.setImageBitmap(bitmap);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setLeftVisibility(int visibility) {
        this.title_bar_iv_left.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the left image's id is handled, and a tap with no listener set does nothing.
        if (id == R.id.title_bar_iv_left && titleBarOnClickListener != null) {
            titleBarOnClickListener.Title_Left_OnListener();
        }
    }


}

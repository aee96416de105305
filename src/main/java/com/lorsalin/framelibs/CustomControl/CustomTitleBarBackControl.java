/*
 * A title bar view. Init builds an ActionActivity from the custom_titlebarback layout with this
 * view passed along, and takes the title text, back button and right-hand group from it. Setters
 * change the text, show or hide the back button and the right group, or append views to that
 * group. A tap on the back button is passed to the listener set with setOnTitleBarBackListenClick.
 */
package com.lorsalin.framelibs.CustomControl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.R;

/**
 * 带返回按钮的标题栏: back button on the left, title in the middle, a group of views on the right.
 * Back and the right group are visible until hidden.
 */
public class CustomTitleBarBackControl extends LinearLayout implements View.OnClickListener {

    private TextView title_back_tv_text;//标题
    private Button title_back_BTN_left;//返回
    private LinearLayout titleBackGroup;//右边控件组

    /**
     * May stay null; a back tap is then ignored.
     */
    private OnTitleBarBackListenClick onTitleBarBackListenClick;

    public interface OnTitleBarBackListenClick {
        void onLeftClick();
    }

    public void setOnTitleBarBackListenClick(OnTitleBarBackListenClick onTitleBarBackListenClick) {
        this.onTitleBarBackListenClick = onTitleBarBackListenClick;
    }

    public CustomTitleBarBackControl(Context context) {
        super(context);
        Init(context);
    }

    public CustomTitleBarBackControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    private void Init(Context context) {
        ActionActivity actionActivity = new ActionActivity(context, R.layout.custom_titlebarback, this);
        title_back_tv_text = (TextView) actionActivity.findViewById(R.id.title_back_tv_text);
        title_back_BTN_left = (Button) actionActivity.findViewById(R.id.title_back_BTN_left);
        titleBackGroup = (LinearLayout) actionActivity.findViewById(R.id.titleBackGroup);
        // This view handles the click itself, and onClick forwards only taps whose id is the back
        // button's.
        title_back_BTN_left.setOnClickListener(this);
    }

    public void setTitleBackTextViewText(String text) {
        title_back_tv_text.setText(text);
    }

    public void setTitleBackTextViewLeftVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden button gives up its space.
        title_back_BTN_left.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleBackGroupRightVisible(boolean visible) {
        titleBackGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void addRightGroupView(View view) {
        // Each call appends after the views already in the group.
        titleBackGroup.addView(view);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_back_BTN_left && onTitleBarBackListenClick != null) {
            onTitleBarBackListenClick.onLeftClick();
        }
    }
}

/*
 * Activity base with a title bar on top. The bar's back button finishes the screen with the
 * slide-out animation, and subclasses inflate their own layout into the group view below the bar.
 */
package com.lorsalin.framelibs.Global.AbstractClass;

import android.os.Bundle;
import android.view.ViewGroup;

import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.R;

/**
 * 有标题栏的Activity：标题栏在上，setContentViewFun的内容放在下面的group中
 */
public class ApplicationTitleBarActivity extends ApplicationActivity implements CustomTitleBarBackControl.OnTitleBarBackListenClick {
    protected CustomTitleBarBackControl titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView runs after super.onCreate has created $, which then finds titleBar and
        // group in the window.
        setContentView(R.layout.title_bar_activity);
        titleBar = (CustomTitleBarBackControl) $.findViewById(R.id.titleBar);
        titleBar.setOnTitleBarBackListenClick(this);
    }

    /**
     * 把布局加到标题栏下面
     */
    public void setContentViewFun(int layoutResID) {
        // Call this only after onCreate, since group comes from title_bar_activity. Each call
        // appends one more inflated layout to the group.
        ViewGroup group = (ViewGroup) $.findViewById(R.id.group);
        getLayoutInflater().inflate(layoutResID, group, true);
    }

    @Override
    public void onLeftClick() {
        finish();
        // The transition is set right after finish so that closing uses the slide-to-right
        // animation.
        overridePendingTransitionOut();
    }
}

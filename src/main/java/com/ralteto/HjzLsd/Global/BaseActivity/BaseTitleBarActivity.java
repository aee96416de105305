/*
 * Title-bar screen base for this app that narrows fetchApplication to MyApplication, so subclasses
 * get app-specific methods without casting.
 */
package com.ralteto.HjzLsd.Global.BaseActivity;

import android.os.Bundle;

import com.ralteto.HjzLsd.Global.MyApplication;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationTitleBarActivity;

/**
 * 用户基本的自定义的有标题栏页面的BaseActivity
 *
 */
public class BaseTitleBarActivity extends ApplicationTitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The cast relies on the running Application being a MyApplication.
     */
    @Override
    public MyApplication fetchApplication() {
        return (MyApplication) super.fetchApplication();
    }

}

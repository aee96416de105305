/*
 * Returns the application as MyApplication through a cast, which throws ClassCastException if the
 * running application is of another class.
 */
package com.ralteto.HjzLsd.Global.BaseActivity;

import com.ralteto.HjzLsd.Global.MyApplication;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;

/**
 * 用户基本的自定义的没有标题栏页面的BaseActivity
 *
 */
public class BaseActivity extends ApplicationActivity {

    @Override
    public MyApplication fetchApplication() {
        return (MyApplication) super.fetchApplication();
    }

}

/*
 * Fragment base that returns the running application already cast to MyApplication.
 */
package com.ralteto.HjzLsd.Global.BaseFragment;

import com.ralteto.HjzLsd.Global.MyApplication;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationFragment;

/**
 * 用户基本的自定义的BaseFragment
 *
 */
public class BaseFragment extends ApplicationFragment {



    @Override
    public MyApplication fetchApplication() {
        return (MyApplication) super.fetchApplication();
    }

}

package com.ralteto.HjzLsd.Global.BaseFragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.Global.ActionActivity;

/**
 * 用户基本的自定义的有标题栏的BaseFragment
 * setContentViewFun puts the content layout into the group of title_bar_activity, below the title
 * bar; $ then wraps that root, which onCreateView hands out. It inflates at once, so it is called
 * from onCreate.
 */
public class BaseTitleBarFragment extends BaseFragment {

    protected CustomTitleBarBackControl titleBar;

    public void setContentViewFun(int layoutResID) {
        // A new ActionActivity on every call, so a second call replaces $ and titleBar with a
        // fresh root.
        $ = new ActionActivity(getActivity(), R.layout.title_bar_activity, null);
        View rootView = $.getView();
        titleBar = (CustomTitleBarBackControl) rootView.findViewById(R.id.titleBar);
        ViewGroup group = (ViewGroup) rootView.findViewById(R.id.group);
        // attachToRoot is true, so the content joins group at once and the returned view need not
        // be kept.
        LayoutInflater.from(getActivity()).inflate(layoutResID, group, true);
    }

}

/*
 * Base fragment whose layout is inflated ahead of time into a $ helper by setContentView.
 * onCreateView hands back that same root view each time it is called. fetchApplication casts the
 * host activity's application to BaseApplication.
 */
package com.lorsalin.framelibs.Global.AbstractClass;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalin.framelibs.Global.ActionActivity;

/**
 * Fragment的基类：setContentView在onAttach中调用，onCreateView返回那个布局
 */
public class ApplicationFragment extends Fragment {
    protected ActionActivity $;

    public BaseApplication fetchApplication() {
        return (BaseApplication) getActivity().getApplication();
    }

    /**
     * 加载布局，之后可用 $ 查找控件
     */
    public void setContentView(int layoutResID) {
        // The host activity supplies the context, so this has to run while the fragment is
        // attached.
        $ = new ActionActivity(getActivity(), layoutResID, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if ($ == null) {
            // Without an earlier setContentView, the default Fragment behaviour decides the view.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // The same root is handed out again when the view is created anew.
        View view = $.getView();
        // A view can have only one parent, so the root is detached from the previous container
        // before it is returned again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }
}

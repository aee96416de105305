/*
 * Gives uniform view lookup over either a freshly inflated layout or an activity's window. When
 * view is null, the activity's decor view is searched and returned, and getContext returns the
 * application context rather than the activity.
 */
package com.lorsalin.framelibs.Global;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ActionActivity {
    private View view = null;
    private FragmentActivity activity;

    public ActionActivity(Context context, int layoutResourceID, ViewGroup root) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, the layout is attached and root itself is returned, so lookups
        // then search all of root.
        view = layoutInflater.inflate(layoutResourceID, root);
    }

    public ActionActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public <T extends View> T findViewById(int id) {
        return view == null ? (T) this.activity.getWindow().getDecorView().findViewById(id) : (T) view.findViewById(id);
    }

    public View getView() {
        return view != null ? view : activity.getWindow().getDecorView();
    }

    public Context getContext() {
        return view != null ? view.getContext() : activity.getApplicationContext();
    }

}

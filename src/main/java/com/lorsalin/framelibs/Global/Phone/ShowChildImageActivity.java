/*
 * Shows a grid of image paths received in the "data" string-list extra. When the BUNDLE extra
 * holds STATUS true, the grid uses a click adapter and the right part of the title bar is hidden.
 * Otherwise it uses a check adapter that also gets the "Importsize" extra, or 0 if it is absent.
 * Both adapters get the grid and the shared application object. A done button added to the title
 * bar sets result code 3 and closes the screen.
 */
package com.lorsalin.framelibs.Global.Phone;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lorsalin.framelibs.CustomControl.CustomButton;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationTitleBarActivity;
import com.lorsalin.framelibs.Global.AbstractClass.BaseGlobal;
import com.lorsalin.framelibs.Global.AbstractClass.MyBaseAdapter;
import com.lorsalin.framelibs.Global.Phone.Adapter.ChildCheckAdapter;
import com.lorsalin.framelibs.Global.Phone.Adapter.ChildClickAdapter;
import com.lorsalin.framelibs.R;

import java.util.List;

public class ShowChildImageActivity extends ApplicationTitleBarActivity {
    private GridView mGridView;
    private List<String> list;
    private MyBaseAdapter adapter;
    private CustomButton customButton;
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.showchildimage);
        mGridView = (GridView) $.findViewById(R.id.child_grid);
        list = getIntent().getStringArrayListExtra("data");
        bundle = getIntent().getBundleExtra(BaseGlobal.BUNDLE);
        // A missing bundle, or one without STATUS, behaves like STATUS false and picks the check
        // adapter.
        if (bundle != null && bundle.getBoolean("STATUS", false)) {
            adapter = new ChildClickAdapter(this, list, mGridView, fetchApplication());
            titleBar.setTitleBackGroupRightVisible(false);
        } else {
            adapter = new ChildCheckAdapter(this, list, mGridView, fetchApplication(), getIntent().getIntExtra("Importsize", 0));
        }
        mGridView.setAdapter(adapter);
        // Runs after the adapter is set; it builds the done button and the back title.
        InitTitleBar();
    }

    /**
     * 对TitleBar的初始化
     */
    private void InitTitleBar() {
        customButton = new CustomButton(this);
        // Matching the parent height lets the button fill the title bar's height.
        customButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        customButton.setText("完  成");
        customButton.setTextSize(18);
        customButton.setTextColor(getResources().getColor(R.color.white));
        customButton.setPadding(16, 0, 16, 0);
        customButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller receives code 3; leaving by the
                // back key does not set this code.
                ShowChildImageActivity.this.setResult(3);
                finish();
            }
        });
        titleBar.addRightGroupView(customButton);
        titleBar.setTitleBackTextViewText("我的相册");
        titleBar.setTitleBackTextViewLeftVisible(true);
        titleBar.setOnTitleBarBackListenClick(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

package com.ralteto.HjzLsd.MainActivity.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 主界面底部标签与 Fragment 的切换：RadioGroup 的第 i 个子控件对应 fragments 的第 i 个。
 * A tab that was shown before is only hidden when another is chosen, so it keeps its state;
 * since hiding and showing do not pass through the lifecycle, the tab left gets onPause and the
 * tab shown again gets onResume (the tabs reload their data there).
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
    private List<Fragment> fragments;
    private RadioGroup rgs;
    private FragmentActivity fragmentActivity;
    private int fragmentContentId;
    private int currentTab = 0;
    private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

    /**
     * fragments and the RadioGroup's children must match in order and count; a child past the end
     * of fragments makes fragments.get throw.
     */
    public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId, RadioGroup rgs) {
        this.fragments = fragments;
        this.rgs = rgs;
        this.fragmentActivity = fragmentActivity;
        this.fragmentContentId = fragmentContentId;

        // 默认显示第一页
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        // Only added, not shown or hidden; currentTab 0 already points at it.
        ft.add(fragmentContentId, fragments.get(0));
        ft.commit();

        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        for (int i = 0; i < rgs.getChildCount(); i++) {
            if (rgs.getChildAt(i).getId() == checkedId) {
                Fragment fragment = fragments.get(i);
                FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
                // Choosing the tab already shown skips pause and resume; it is only shown again
                // and the extra listener still fires.
                if (i != currentTab) {
                    fragments.get(currentTab).onPause(); // 暂停当前tab
                    if (fragment.isAdded()) {
                        fragment.onResume(); // 启动目标tab的onResume()
                    } else {
                        // First visit: adding it runs its own lifecycle, so onResume is not called
                        // by hand.
                        ft.add(fragmentContentId, fragment);
                    }
                }
                showTab(ft, i);
                ft.commit();

                if (onRgsExtraCheckedChangedListener != null) {
                    onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
                }
            }
        }
    }

    /**
     * 显示第 idx 个 tab，隐藏其他已加入的 tab
     */
    private void showTab(FragmentTransaction ft, int idx) {
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (idx == i) {
                ft.show(fragment);
            } else if (fragment.isAdded() || i == currentTab) {
                ft.hide(fragment);
            }
        }
        // Updated only after the loop, which needs the old value to hide the tab left.
        currentTab = idx;
    }

    public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
        this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
    }

    /**
     * 切换 tab 后额外要做的事
     */
    public static class OnRgsExtraCheckedChangedListener {
        public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
        }
    }
}

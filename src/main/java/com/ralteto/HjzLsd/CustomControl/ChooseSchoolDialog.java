/*
 * Shows a dialog listing schools from a list of LoginInfoEntity records, each as a row with a
 * radio button, and passes the chosen record to a registered listener. The caller hands in the
 * list with setClassEntities and a listener with ChooseDialogClickListener; onCreate then builds
 * the view and binds the list to the inner adapter. The adapter checks row 0 as the default when
 * it is first drawn and keeps chosenEntity in step with the checked radio button. The confirm
 * button opens a second yes/no dialog, and only its yes answer hands chosenEntity to the
 * listener's onShare.
 */
package com.ralteto.HjzLsd.CustomControl;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralteto.HjzLsd.R;
import com.ralteto.HjzLsd.UserLoginActivity.Entity.LoginInfoEntity;
import com.lorsalin.framelibs.CustomControl.CustomAlertDialog;
import com.lorsalin.framelibs.CustomControl.SystemDialog;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.ActionActivity;

import java.util.ArrayList;
import java.util.List;

public class ChooseSchoolDialog extends Dialog implements View.OnClickListener {
    private ActionActivity actionActivity;
    private BaseAdapter adapter;
    private ListView chooseListView;
    private Button shareBTN;
    private Button cancelBTN;
    private Context context;
    private ChooseDialogClickListener chooseDialogClickListener;
    /**
     * Empty until setClassEntities replaces it; the adapter holds whatever list this field refers
     * to when onCreate runs.
     */
    private List<LoginInfoEntity> loginInfoEntities = new ArrayList<>();
    private List<String> studentList = new ArrayList<>();
    /**
     * Written only by the adapter, first for the default row 0 and then for each newly checked
     * row; read in onClickYes.
     */
    private LoginInfoEntity chosenEntity;
    private String split = "|";

    public ChooseSchoolDialog(Context context) {
        super(context);
        // The failure toast in onClickYes uses this stored context, which only this constructor
        // sets.
        this.context = context;
    }

    public ChooseSchoolDialog(Context context, int theme) {
        super(context, theme);
    }

    protected ChooseSchoolDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the dialog layout through ActionActivity, whose findViewById InitView then uses
        // to reach the list and the buttons.
        actionActivity = new ActionActivity(getContext(), R.layout.schoolchoose_dialog, null);
        setContentView(actionActivity.getView());
        setTitle("请选择您要进入的学校");
        // Must come after setContentView, since InitView looks up views in the inflated layout.
        InitView();
    }

    //初始化控件
    private void InitView() {
        chooseListView = (ListView) actionActivity.findViewById(R.id.chooseListView);
        cancelBTN = (Button) actionActivity.findViewById(R.id.chooseCancelBTN);
        cancelBTN.setOnClickListener(this);
        shareBTN = (Button) actionActivity.findViewById(R.id.chooseBTN);
        shareBTN.setOnClickListener(this);
        // The adapter keeps this list reference, so setClassEntities has to be called before the
        // dialog is first shown for its entries to appear.
        adapter = new ExpandableAdapter(loginInfoEntities, chooseListView);
        chooseListView.setAdapter(adapter);
    }

    /**
     * 设置可选择的学校列表
     *
     * @param entities 学校登录信息
     */
    public void setClassEntities(List<LoginInfoEntity> entities) {
        this.loginInfoEntities = entities;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chooseCancelBTN:
                dismiss();
                break;
            case R.id.chooseBTN:

                // Confirming does not call the listener directly; it first asks the user for a yes
                // or no answer.
                showSureDialog();
                break;
        }
    }

    /**
     * 确认对话框的回调
     */
    private CustomAlertDialog.MyDialogInterface myDialogInterface = new CustomAlertDialog.MyDialogInterface() {

        @Override
        public void onClickYes() {
            // With no listener registered, neither answer has any effect; neither callback
            // dismisses the school list here.
            if (chooseDialogClickListener != null) {
                if (chosenEntity != null) {
                    chooseDialogClickListener.onShare(chosenEntity);
                } else {
                    ToastMessage.getInstance().showToast(context, "登录信息获取失败,请稍后重试");
                }
            }

        }

        @Override
        public void onClickCancel() {
            if (chooseDialogClickListener != null) {
                chooseDialogClickListener.onCancel();
            }
        }
    };

    private void showSureDialog() {
        Bundle bundle = new Bundle();
        // Builds the arguments for the shared system dialog; myDialogInterface receives its yes or
        // cancel answer.
        bundle.putInt("ICON", R.drawable.ic_launcher);
        bundle.putString("title", getContext().getString(R.string.reminder));
        bundle.putString("message", "确定选择该学校？");
        bundle.putString("positivebuttontext", getContext().getString(R.string.OK));
        bundle.putString("negativebutton", getContext().getString(R.string.Cancel_No_Spacing));
        SystemDialog.getInstance().showSystemDialog(getContext(), bundle, myDialogInterface);
    }

    /**
     * 添加回调对象
     *
     * @param chooseDialogClickListener 回调对象
     */
    public void ChooseDialogClickListener(ChooseDialogClickListener chooseDialogClickListener) {
        // Replaces any earlier listener; passing null makes both confirm answers do nothing.
        this.chooseDialogClickListener = chooseDialogClickListener;
    }

    /**
     * 回调接口
     */
    public interface ChooseDialogClickListener {

        public void onShare(LoginInfoEntity chosenEntity);

        public void onCancel();
    }

    /**
     * 学校列表适配器
     */
    private class ExpandableAdapter extends BaseAdapter {
        /**
         * Position of the checked row, or -1 until row 0 is first drawn and made the default.
         */
        private int checkedIndex = -1;
        /**
         * Ends up pointing to the same list object the dialog passed in, since the constructor
         * replaces this initial empty list.
         */
        private List<LoginInfoEntity> mChooseEntities = new ArrayList<>();
        private ListView listview;

        public ExpandableAdapter(List<LoginInfoEntity> entities, ListView listview) {
            mChooseEntities = entities;
            this.listview = listview;
        }

        @Override
        public int getCount() {
            return mChooseEntities.size();
        }

        @Override
        public Object getItem(int i) {
            // getView reads rows from mChooseEntities directly rather than through getItem.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final LoginInfoEntity loginInfoEntity = mChooseEntities.get(i);
            ListViewItem listViewItem;
            ActionActivity itemActivity;
            // A new row inflates its layout and caches its text view and radio button in a
            // ListViewItem tag; a recycled row reuses that holder.
            if (view == null) {
                listViewItem = new ListViewItem();
                itemActivity = new ActionActivity(getContext(), R.layout.share_dialog_item3, null);
                view = itemActivity.getView();
                listViewItem.mTextView = (TextView) itemActivity.findViewById(R.id.shareItem2TVName);
                listViewItem.radioButton = (RadioButton) itemActivity.findViewById(R.id.shareItem2CB);
                view.setTag(listViewItem);
            } else {
                listViewItem = (ListViewItem) view.getTag();
            }
            listViewItem.radioButton.setFocusable(false);
            // The radio button's id becomes the row position, which lets the change listener find
            // the previously checked button by that id.
            listViewItem.radioButton.setId(i);
            // A reused row still carries the listener of its previous position; it must not fire here.
            listViewItem.radioButton.setOnCheckedChangeListener(null);
            // Rebinding from checkedIndex restores the right state on recycled rows, including a
            // checked row that scrolls out of view and back.
            listViewItem.radioButton.setChecked(i == checkedIndex);
            // Row 0 is checked and made the current choice when it is first drawn.
            if (i == 0 && checkedIndex == -1) {
                listViewItem.radioButton.setChecked(true);
                chosenEntity = loginInfoEntity;
                checkedIndex = 0;
                // This runs inside getView for row 0 and asks the list to redraw once more.
                notifyDataSetChanged();
            }
            final ListViewItem item = listViewItem;
            // A fresh listener per bind captures this row's entity, so the holder reports the
            // entity for its current position.
            listViewItem.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // 取消上一个选中项
                        if (checkedIndex != -1) {
                            // Converts the adapter position to a child index among visible rows:
                            // checkedIndex 5 with first visible row 3 gives child 2. A negative
                            // value means that row is above the top, and a row below the bottom
                            // gives a null child; either way its button is left until rebinding
                            // clears it.
                            int childIndex = checkedIndex - listview.getFirstVisiblePosition();
                            if (childIndex >= 0) {
                                View item = listview.getChildAt(childIndex);
                                if (item != null) {
                                    RadioButton rb = (RadioButton) item.findViewById(checkedIndex);
                                    if (rb != null) {
                                        rb.setChecked(false);
                                    }
                                }
                            }
                        }

                        // buttonView's id is its row position, set in getView.
                        checkedIndex = buttonView.getId();
                        if (item.radioButton.isChecked())
                            chosenEntity = loginInfoEntity;
                    }
                }
            });
            listViewItem.mTextView.setText(loginInfoEntity.getSchoolShortName().toString());
            return view;
        }

        private final class ListViewItem {
            private TextView mTextView;
            private RadioButton radioButton;
        }
    }
}

/*
 * Shows a dialog that lists classes and their students in an expandable list with checkboxes, so
 * the user can pick recipients or tick one box for all students, enter text and tick a second
 * option. After a confirmation dialog, it passes the chosen student ids to a listener. Selection
 * state lives in studentList as strings: a bare group index marks a ticked class, and
 * "group|child" marks one student. setClassEntities must be called before the dialog is first
 * shown, because onCreate builds the adapter and counts students from that list, and a null list
 * fails at its size() call.
 */
package com.ralteto.HjzLsd.CustomControl;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralteto.HjzLsd.Entity.ClassEntity;
import com.ralteto.HjzLsd.Entity.StudentEntity;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.CustomAlertDialog;
import com.lorsalin.framelibs.CustomControl.SystemDialog;
import com.lorsalin.framelibs.Global.ActionActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends Dialog implements View.OnClickListener {
    // 任意切割符
    private String split = "|";
    /**
     * Holds the inflated share_dialog layout; every view of the dialog is looked up through it.
     */
    private ActionActivity actionActivity;
    private ExpandableListView shareListView;
    private Button cancelBTN;
    private Button shareBTN;
    private ExpandableAdapter adapter;
    private EditText shareET;
    private CheckBox shareGCCB;
    private CheckBox shareAllCB;
    private TextView shareAllTVName;

    /**
     * The adapter is given this same list reference, so the group and child indices stored in
     * studentList point into it.
     */
    private List<ClassEntity> classEntities;
    //存放checkBox选项
    private List<String> studentList = new ArrayList<>();
    private int studentCount;//所有学生的数量
    private ShareDialogClickListener shareDialogClickListener;

    /**
     * The confirmation dialog calls onClickYes, which turns the current selection into one
     * comma-separated id string for the listener.
     */
    private CustomAlertDialog.MyDialogInterface myDialogInterface = new CustomAlertDialog.MyDialogInterface() {
        @Override
        public void onClickYes() {
            // 确认分享，回调给activity
            StringBuffer sb = new StringBuffer();
            // When the all-students box is ticked, studentList is ignored and every student of
            // every class is sent, in class order.
            if (shareAllCB.isChecked()) {
                for (ClassEntity classEntity : classEntities) {
                    for (StudentEntity studentEntity : classEntity.getStudents()) {
                        sb.append(studentEntity.getChildinfoid() + ",");
                    }
                }
            } else {
                // Bare class markers have no separator and are skipped. Their students were
                // already stored as separate "group|child" entries when the class box was ticked,
                // so each id is appended only once.
                for (String str : studentList) {
                    if (str.contains(split)) {
                        // String.split takes a regex, so the separator is escaped. An unescaped
                        // "|" would match the empty string and split between every character.
                        String[] strArray = str.split("\\" + split);
                        // For example, "1|3" sends the id of student 3 in class 1. The indices are
                        // only valid if the list has not changed since the rows were ticked.
                        sb.append(classEntities.get(Integer.parseInt(strArray[0])).getStudents().get(Integer.parseInt(strArray[1])).getChildinfoid() + ",");
                    }
                }
            }
            // 删除最后逗号
            if (sb.indexOf(",") != -1)
                sb.delete(sb.lastIndexOf(","), sb.length());
            // If no listener is set, confirming does nothing. With nothing selected, an empty
            // string is passed.
            if (shareDialogClickListener != null)
                shareDialogClickListener.onShare(sb.toString(), shareGCCB.isChecked(), shareET.getText().toString());
        }

        // Declining the confirmation leaves the share dialog open with its selections unchanged.
        @Override
        public void onClickCancel() {

        }
    };

    public ShareDialog(Context context) {
        super(context);
    }

    public ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ShareDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置视图
        actionActivity = new ActionActivity(getContext(), R.layout.share_dialog, null);
        // The content view must be set before InitView, because every findViewById call there goes
        // through the inflated layout.
        setContentView(actionActivity.getView());
        setTitle("请勾选您要分享的对象");
        InitView();

    }

    private void InitView() {
        shareListView = (ExpandableListView) actionActivity.findViewById(R.id.shareListView);
        shareET = (EditText) actionActivity.findViewById(R.id.shareET);
        cancelBTN = (Button) actionActivity.findViewById(R.id.cancelBTN);
        cancelBTN.setOnClickListener(this);
        shareBTN = (Button) actionActivity.findViewById(R.id.shareBTN);
        shareBTN.setOnClickListener(this);
        // The adapter reads classEntities as it stands now; replacing the list through
        // setClassEntities later does not reach the adapter.
        adapter = new ExpandableAdapter(classEntities);
        shareListView.setAdapter(adapter);
        shareGCCB = (CheckBox) actionActivity.findViewById(R.id.shareGCCB);
        shareGCCB.setOnClickListener(this);
        shareAllCB = (CheckBox) actionActivity.findViewById(R.id.shareAllCB);
        shareAllCB.setOnClickListener(this);
        shareAllTVName = (TextView) actionActivity.findViewById(R.id.shareAllTVName);
        // The label total is the sum of each class's getCount(), not the size of its students
        // list. With classes of 30 and 25 it shows "所有学生(55人)".
        if (classEntities.size() != 0) {
            for (int i = 0; i < classEntities.size(); i++) {
                studentCount += classEntities.get(i).getCount();
            }
            shareAllTVName.setText("所有学生(" + studentCount + "人)");
        } else {
            shareAllTVName.setText("所有学生");
        }
    }

    public void setClassEntities(List<ClassEntity> classEntities) {
        this.classEntities = classEntities;
    }

    @Override
    public void onClick(View v) {
        // shareGCCB has this listener but no case, so a click only toggles it; its state is read
        // at confirmation.
        switch (v.getId()) {
            case R.id.shareAllCB:
                if (shareAllCB.isChecked()) {
                    // Hiding the list does not clear studentList, so unticking "all" brings back
                    // the earlier picks.
                    shareListView.setVisibility(View.GONE);
                } else {
                    shareListView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.cancelBTN:
                dismiss();
                break;
            case R.id.shareBTN:
                // 弹出确认分享的对话框
                showSureDialog();
                break;
        }
    }

    /**
     * The bundle keys are read by SystemDialog; its yes and cancel buttons call back into
     * myDialogInterface.
     */
    private void showSureDialog() {
        Bundle bundle = new Bundle();
        bundle.putInt("ICON", R.drawable.ic_launcher);
        bundle.putString("title", getContext().getString(R.string.reminder));
        bundle.putString("message", "您确定要分享吗？");
        bundle.putString("positivebuttontext", getContext().getString(R.string.OK));
        bundle.putString("negativebutton", getContext().getString(R.string.Cancel_No_Spacing));
        SystemDialog.getInstance().showSystemDialog(getContext(), bundle, myDialogInterface);
    }

    public void setShareDialogClickListener(ShareDialogClickListener shareDialogClickListener) {
        this.shareDialogClickListener = shareDialogClickListener;
    }

    /**
     * Groups are classes and children are their students. Each row's checkbox is set from
     * studentList on every bind, because recycled row views keep no state of their own.
     */
    private class ExpandableAdapter extends BaseExpandableListAdapter {

        private List<ClassEntity> classEntities;

        public ExpandableAdapter(List<ClassEntity> classEntities) {
            this.classEntities = classEntities;
        }

        @Override
        public int getGroupCount() {
            return classEntities.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return classEntities.get(groupPosition).getStudents().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return classEntities.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return classEntities.get(groupPosition).getStudents().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and hasStableIds returns false, so the list does not rely
            // on ids across data changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int position, final boolean expanded, View view, ViewGroup parent) {
            // 班级信息
            ListViewItem listViewItem;
            // A new row is inflated only when no recycled view is given; its views are cached in a
            // ListViewItem tag so later binds skip findViewById.
            if (view == null) {
                ActionActivity actionActivity = new ActionActivity(getContext(), R.layout.share_dialog_item1, null);
                listViewItem = new ListViewItem();
                view = actionActivity.getView();
                listViewItem.mTextView = (TextView) actionActivity.findViewById(R.id.shareItem1TVName);
                listViewItem.mCheckBox = (CheckBox) actionActivity.findViewById(R.id.shareItem1CB);
                listViewItem.mImageView = (ImageView) actionActivity.findViewById(R.id.shareItem1IV);
                view.setTag(listViewItem);
            } else {
                listViewItem = (ListViewItem) view.getTag();
            }
            if (expanded) {
                listViewItem.mImageView.setImageResource(R.drawable.up);
            } else {
                listViewItem.mImageView.setImageResource(R.drawable.down);
            }

            listViewItem.mTextView.setText(classEntities.get(position).getClassName() + "(" + classEntities.get(position).getCount() + "人)");
            // Expansion is toggled by hand from the expanded flag captured at bind time. Every
            // expand or collapse rebinds the row, so the captured flag stays current.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!expanded)
                        shareListView.expandGroup(position);
                    else
                        shareListView.collapseGroup(position);
                }
            });
            listViewItem.mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        // Ticking a class adds its marker and one entry per student, with contains
                        // checks keeping the list free of duplicates. Class 2 with 3 students adds
                        // "2", "2|0", "2|1" and "2|2".
                        if (!studentList.contains("" + position)) {
                            studentList.add("" + position);
                        }
                        for (int i = 0; i < classEntities.get(position).getStudents().size(); i++) {
                            if (!studentList.contains(position + split + i)) {
                                studentList.add(position + split + i);
                            }
                        }
                        notifyDataSetChanged();
                    } else {
                        // Unticking a class removes its marker and every one of its student
                        // entries; remove(Object) matches by string equality.
                        if (studentList.contains("" + position)) {
                            studentList.remove("" + position);
                        }
                        for (int i = 0; i < classEntities.get(position).getStudents().size(); i++) {
                            if (studentList.contains(position + split + i)) {
                                studentList.remove(position + split + i);
                            }
                        }
                        notifyDataSetChanged();
                    }
                }
            });

            // The class box reflects only the marker. A class whose students were all ticked one
            // by one still shows its box unticked.
            if (studentList.contains("" + position)) {
                listViewItem.mCheckBox.setChecked(true);
            } else {
                listViewItem.mCheckBox.setChecked(false);
            }
            return view;
        }

        private final class ListViewItem {
            private TextView mTextView;
            private CheckBox mCheckBox;
            private ImageView mImageView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
            // 学生信息
            ListViewItem listViewItem;
            if (view == null) {
                listViewItem = new ListViewItem();
                ActionActivity actionActivity = new ActionActivity(getContext(), R.layout.share_dialog_item2, null);
                view = actionActivity.getView();
                listViewItem.mTextView = (TextView) actionActivity.findViewById(R.id.shareItem2TVName);
                listViewItem.mCheckBox = (CheckBox) actionActivity.findViewById(R.id.shareItem2CB);
                view.setTag(listViewItem);
            } else {
                listViewItem = (ListViewItem) view.getTag();
            }

            // This is a final copy so the anonymous listener below can read the row's checkbox.
            final ListViewItem item = listViewItem;

            // Tapping the name toggles the student like the checkbox does. The box has not changed
            // yet, so its current state decides whether to remove or add.
            listViewItem.mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.mCheckBox.isChecked()) {
                        if (studentList.contains(groupPosition + split + childPosition)) {
                            studentList.remove(groupPosition + split + childPosition);
                        }
                        if (studentList.contains("" + groupPosition)) {
                            // Clearing the marker unticks the class box on the next bind. Adding a
                            // student back never restores the marker.
                            studentList.remove("" + groupPosition); // 和班级的checkBox关联
                        }
                    } else {
                        if (!studentList.contains(groupPosition + split + childPosition)) {
                            studentList.add(groupPosition + split + childPosition);
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            listViewItem.mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time this listener runs, the box has already toggled, so isChecked
                    // gives the new state, unlike the name tap above.
                    if (((CheckBox) v).isChecked()) {
                        if (!studentList.contains(groupPosition + split + childPosition)) {
                            studentList.add(groupPosition + split + childPosition);
                        }
                    } else {
                        if (studentList.contains(groupPosition + split + childPosition)) {
                            studentList.remove(groupPosition + split + childPosition);
                        }
                        if (studentList.contains("" + groupPosition)) {
                            studentList.remove("" + groupPosition); // 和班级的checkBox关联
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            // The checkbox is reset on every bind because a recycled view may still carry another
            // student's state.
            if (studentList.contains(groupPosition + split + childPosition)) {
                listViewItem.mCheckBox.setChecked(true);
            } else {
                listViewItem.mCheckBox.setChecked(false);
            }
            // The name is looked up by position in the class's students list, the same index
            // stored after the separator.
            listViewItem.mTextView.setText(classEntities.get(groupPosition).getStudents().get(childPosition).getChildname());
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * onShare receives the comma-separated ids, the state of shareGCCB and the text typed in
     * shareET.
     */
    public interface ShareDialogClickListener {
        void onShare(String studentIds, boolean shareGc, String content);

        void onCancel();
    }
}

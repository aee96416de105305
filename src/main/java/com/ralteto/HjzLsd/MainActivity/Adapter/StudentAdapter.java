/*
 * Binds a list of ChildEntity records to rows built from the child_main_item layout, showing each
 * child's name and class name and a photo from the in-memory bitmap cache, or a placeholder when
 * the cache misses. Each icon view is tagged "Image" plus its position so that refreshImageView,
 * called by MyBaseAdapter for the visible range, can find it later and give it the photo URL. The
 * icon's measured size is written into the shared mPoint, which forms part of the cache key and is
 * returned by getPoint. Tapping a row opens ChildMainActivity for that child.
 */
package com.ralteto.HjzLsd.MainActivity.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ralteto.HjzLsd.ChildMainActivity.ChildMainActivity;
import com.ralteto.HjzLsd.Global.BaseActivity.BaseActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.Global.MyApplication;
import com.ralteto.HjzLsd.MainActivity.Entity.ChildEntity;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.CustomImageImportDialog;
import com.lorsalin.framelibs.CustomControl.MyImageView;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;
import com.lorsalin.framelibs.Global.AbstractClass.MyBaseAdapter;
import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.Global.Other.NativeImageLoader;
import com.lorsalin.framelibs.Global.Phone.CameraActivity;
import com.lorsalin.framelibs.Global.Phone.ImportImageActivity;

import java.util.List;

public class StudentAdapter extends MyBaseAdapter
{
    /**
     * One size is shared by every row, and each icon measurement overwrites it. It starts at 0,0,
     * so a lookup made before any measurement uses a key ending in "00". After a 120 by 80
     * measurement the key ends in "12080".
     */
    private Point mPoint = new Point(0,0);
    private int currentPosition;

    private Context context;
    private Fragment fragment;
    private List<ChildEntity> entities;
    private MyApplication myApplication;
    private String currentUrl;

    /**
     * The fragment must already be attached, and its activity must be a BaseActivity; otherwise
     * the cast below throws ClassCastException. The list is kept by reference, so later changes to
     * it appear on the next getView.
     */
    public StudentAdapter(Fragment fragment, List<ChildEntity> entities, AbsListView gridView)
    {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.entities = entities;
        this.absListView = gridView;
        myApplication = ((BaseActivity)context).fetchApplication();
        InitScrollListener();
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    /**
     * This returns the position boxed as an Integer, not the ChildEntity, so callers of getItem
     * must index entities themselves.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChildEntity childEntity = entities.get(position);
        ListViewItem item;
        // A new row is inflated and its views are looked up only when there is no recycled view. A
        // recycled row reuses the holder stored in its tag, which skips findViewById on every
        // bind.
        if(convertView == null)
        {
            item = new ListViewItem();
            ActionActivity actionActivity = new ActionActivity(context, R.layout.child_main_item, null);
            convertView = actionActivity.getView();
            item.mCommunityItemIVIcon = (MyImageView)actionActivity.findViewById(R.id.studentIcon);
            item.mCommunityItemTVName = (TextView)actionActivity.findViewById(R.id.studentName);
            item.mCommunityItemTVSN = (TextView)actionActivity.findViewById(R.id.studentSchool);
            item.mCommunityItemTVCN = (TextView)actionActivity.findViewById(R.id.studentGrade);

            // This listener is attached once per inflated row, but every row writes into the same
            // mPoint, so the last icon measured sets the size used in every later cache key.
            item.mCommunityItemIVIcon.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width,height);
                }
            });

            convertView.setTag(item);
        }
        else
        {
            item = (ListViewItem)convertView.getTag();
        }

        /**
         * 设置文本内容
         */
        item.mCommunityItemTVName.setText(childEntity.getChildName().toString());
        // Name and class name must be non-null, because calling toString() on a null getter result
        // throws NullPointerException during binding.
        item.mCommunityItemTVCN.setText(childEntity.getClassName().toString());
        /**
         * 设置图片
         */
        Bitmap bitmap = null;
        // The tag is set again on every bind, so a recycled view always carries its current
        // position. That keeps refreshImageView's findViewWithTag lookup pointing at the right
        // row.
        item.mCommunityItemIVIcon.setTag("Image" + position);
        // The cache is consulted only for a non-empty photo, and a hit needs the same URL name and
        // the same mPoint size that were used when the bitmap was stored.
        if (!Global.getInstance().isEmpty(childEntity.getChildPhoto())) {
            String url = myApplication.InitUrl(childEntity.getChildPhoto());// 初始化头像路径
            bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(Global.fetchUrlDownName(url) + mPoint.x + mPoint.y);
        }
        if(bitmap != null)
        {
            item.mCommunityItemIVIcon.setImageBitmap(bitmap);
        }
        else
        {
            // Shown both when the child has no photo and on a cache miss. In the second case the
            // real image arrives later through refreshImageView.
            item.mCommunityItemIVIcon.setImageResource(R.drawable.friends_sends_pictures_no);
        }

        /**
         * 监听事件
         */
        convertView.setOnClickListener(new View.OnClickListener() {
            // The click listener is replaced on every bind so that it captures this bind's
            // position, not the position the recycled view first had.
            @Override
            public void onClick(View v) {
                onItemClick(position);
            }
        });

        return convertView;
    }

    /**
     * 为当前可见选项刷新图片
     * @param start 起始位置
     * @param end 结束位置（包含）
     */
    @Override
    protected void refreshImageView(AbsListView view,int start, int end) {
        // The end position is inclusive. The loop stops at the first position whose tagged view is
        // missing: for start 3 and end 7, a missing "Image5" leaves positions 5, 6 and 7
        // untouched.
        for (int i = start; i <= end; i++) {
            ChildEntity childEntity = entities.get(i);
            MyImageView iv = (MyImageView) view.findViewWithTag("Image" + i);
            if (iv == null) {
                break;
            }

            // 头像
            if (!Global.getInstance().isEmpty(childEntity.getChildPhoto())) {
                String url = myApplication.InitUrl(childEntity.getChildPhoto());// 初始化头像路径
                // The resolved URL is handed to the image view, which does its own loading; unlike
                // getView, no cache lookup is made here.
                iv.setImageUrl(url);
            }else
            {
                iv.setImageResource(R.drawable.friends_sends_pictures_no);
            }
        }
    }
    /**
     * 点击Item的响应事件
     * @param position
     */
    private void onItemClick(int position)
    {
        // The whole entity is sent under Global.ENTITY and its id under "childInfoID". The
        // transition call follows startActivity, and the context must be an ApplicationActivity or
        // the cast throws.
        Intent intent = new Intent(context, ChildMainActivity.class);
        intent.putExtra(Global.ENTITY,entities.get(position));
        intent.putExtra("childInfoID", entities.get(position).getChildInfoID());
        context.startActivity(intent);
        ((ApplicationActivity)context).overridePendingTransitionIn();
    }
    /**
     * 设置头像
     */
    private void setPhoto()
    {
        // The bundle with STATUS set to true goes only to the import path, not to the camera path.
        // Both paths start through the fragment with request code 1110, so the result comes back
        // to the fragment's onActivityResult.
        final Bundle bundle = new Bundle();
        bundle.putBoolean("STATUS", true);
        CustomImageImportDialog customImageImportDialog = new CustomImageImportDialog(context);
        customImageImportDialog.setOnInterfaceClick(new CustomImageImportDialog.OnInterfaceClick() {
            /**
             * 拍照onCamera
             */
            @Override
            public void onCamera() {
                Intent intent = new Intent(context, CameraActivity.class);
                fragment.startActivityForResult(intent, 1110);
            }

            /**
             * 导入图片onImportImage
             */
            @Override
            public void onImportImage() {
                Intent intent = new Intent(context, ImportImageActivity.class);
                intent.putExtra(Global.BUNDLE, bundle);
                fragment.startActivityForResult(intent, 1110);
            }
        });
        customImageImportDialog.show();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * 获取item的宽高
     * @return
     */
    @Override
    public Point getPoint() {
        // Returns the live shared Point, so its values change whenever any row's icon is measured
        // again.
        return mPoint;
    }

    /**
     * View holder kept in each row's tag so that recycled rows skip view lookups.
     */
    private final class ListViewItem {
        private MyImageView mCommunityItemIVIcon;
        private TextView mCommunityItemTVName;
        private TextView mCommunityItemTVSN;
        private TextView mCommunityItemTVCN;
    }
}

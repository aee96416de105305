/*
 * Lists share entries in a fragment: each row shows a name, a formatted share time, optional text,
 * and a nested image grid that gets a new GcGridViewAdapter on every bind. A long press on a row
 * opens a confirm dialog. Confirming shows a progress dialog and sends a deleteShareFile request,
 * and on success the local rows are removed from two tables, message 888 is posted to the caller's
 * handler, and a toast is shown. refreshImageView walks the visible rows and loads each image into
 * the view found by a tag made of its thumbnail URL and its index. The fragment's activity must be
 * a BaseActivity.
 */
package com.ralteto.HjzLsd.MainActivity.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralteto.HjzLsd.CameraActivity.Activity.FileManagerActivity;
import com.ralteto.HjzLsd.CameraActivity.Entity.FileEntity;
import com.ralteto.HjzLsd.Entity.GcEntity;
import com.ralteto.HjzLsd.Global.BaseActivity.BaseActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.Global.MyApplication;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.MyGridView;
import com.lorsalin.framelibs.CustomControl.MyImageView;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;
import com.lorsalin.framelibs.Global.AbstractClass.MyBaseAdapter;
import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.Global.DataUtils.Datautils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GcFramentAdapter extends MyBaseAdapter {
    private Context m_context;
    private List<GcEntity> gcEntities;
    private Point mPoint = new Point(0, 0);
    private MyApplication m_myApplication;
    private Handler mHandler;
    private MessageDialog messageDialog;
    private Fragment fragment;
    /**
     * Holds only the most recently created grid adapter; refreshImageView reads its measured point
     * to size local video thumbnails.
     */
    private GcGridViewAdapter gridViewAdapter;

    @Override
    public Point getPoint() {
        return null;
    }


    public GcFramentAdapter(Fragment fragment, List<GcEntity> gcEntities, AbsListView absListView, Handler handler) {
        this.fragment = fragment;
        this.m_context = fragment.getActivity();
        this.gcEntities = gcEntities;
        this.absListView = absListView;
        mHandler = handler;
        // This cast requires the fragment's host activity to be a BaseActivity.
        m_myApplication = ((BaseActivity) m_context).fetchApplication();
        // Called last, once the list view and the handler are stored.
        InitScrollListener();
    }

    @Override
    public int getCount() {
        return gcEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder listViewItem;
        final GcEntity gcEntity = gcEntities.get(position);
        List<String> currentTime;
        if (convertView == null) {
            listViewItem = new ViewHolder();
            // ActionActivity inflates gc_item, and its child views are found once here and then
            // reused from the tag.
            ActionActivity activity = new ActionActivity(m_context, R.layout.gc_item, null);
            convertView = activity.getView();
            listViewItem.mGridView = (MyGridView) activity.findViewById(R.id.my_gradView);
            listViewItem.mGcItemTVName = (TextView) activity.findViewById(R.id.teacherName);
            listViewItem.mGcItemTVTime = (TextView) activity.findViewById(R.id.time);
            listViewItem.mGcContent = (TextView) activity.findViewById(R.id.content);
            listViewItem.del_img = (ImageView) activity.findViewById(R.id.del_img);
            convertView.setTag(listViewItem);
        } else {
            listViewItem = (ViewHolder) convertView.getTag();
        }
        listViewItem.mGcItemTVName.setText(gcEntity.getName());
        // The share time is split into parts p0..p4 and shown as "p0/p1/p2 p3:p4", so it must
        // split into at least five parts.
        currentTime = Datautils.stringIntercept(gcEntity.getShareDateTime());
        Global.getInstance().setSplitTextView(listViewItem.mGcItemTVTime, currentTime.get(0) + "/" + currentTime.get(1) + "/" + currentTime.get(2) + " " + currentTime.get(3) + ":" + currentTime.get(4));
        // Only an exactly empty string hides the text; any other value, null included, goes to the
        // visible branch.
        if ("".equals(gcEntity.getShareWord())) {
            listViewItem.mGcContent.setVisibility(View.GONE);
        } else {
            listViewItem.mGcContent.setText(gcEntity.getShareWord());
            listViewItem.mGcContent.setVisibility(View.VISIBLE);
        }
        // The listener captures this row's entity and is set again on each bind; it returns false,
        // so the long click is not consumed.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (gcEntity.getImages() != null)
                    showDialog(gcEntity.getImages());
                return false;
            }
        });
        if (gcEntity.getImages() != null) {
            // A new grid adapter is built for every bind of a row that has images.
            gridViewAdapter = new GcGridViewAdapter(m_context, gcEntity.getImages(), listViewItem.mGridView, mHandler);
            listViewItem.mGridView.setAdapter(gridViewAdapter);
        }
        return convertView;
    }

    /**
     * Turns each image entity into a FileEntity holding the full origin URL and the content type,
     * then opens FileManagerActivity with the whole list.
     */
    private void onImageClick(int position, ArrayList<GcEntity> imagesEntities) {
        ArrayList<FileEntity> fileEntities = new ArrayList<FileEntity>();
        for (GcEntity entity : imagesEntities) {
            String imgUrl = m_myApplication.InitUrl(entity.getFileOriginOnServer());
            FileEntity fileEntity = new FileEntity();
            fileEntity.setPath(imgUrl);
            fileEntity.setType(entity.getContentType());
            fileEntities.add(fileEntity);
        }
        Intent intent = new Intent(m_context, FileManagerActivity.class);
        intent.putExtra(Global.ENTITY, fileEntities);
        m_context.startActivity(intent);
        ((ApplicationActivity) m_context).overridePendingTransitionIn();
    }

    class ViewHolder {
        private MyGridView mGridView;
        private TextView mGcItemTVName;
        private TextView mGcItemTVTime;
        private TextView mGcContent;
        private ImageView del_img;


    }

    /**
     * Goes through positions start to end, both included, and stops at once if the list is empty.
     */
    @Override
    protected void refreshImageView(AbsListView view, int start, int end) {
        outer:
        for (int position = start; position <= end; position++) {

            if (gcEntities.size() == 0) break outer;


            GcEntity gcEntity = gcEntities.get(position);
            if (gcEntity.getImages() == null) continue;

            for (GcEntity imagesEntity : gcEntity.getImages()) {
                String imgUrl = m_myApplication.InitUrl(imagesEntity.getFileThumbOnServer());
                // The tag is the thumbnail URL followed by the image's index from indexOf, which
                // returns the first equal entry.
                MyImageView imageView = (MyImageView) absListView.findViewWithTag(imgUrl + gcEntity.getImages().indexOf(imagesEntity));

                // A missing view or empty URL skips just this image.
                if (imageView == null || TextUtils.isEmpty(imgUrl)) continue;
                switch (imagesEntity.getContentType()) {
                    case 1:
                        if (imageView != null && !TextUtils.isEmpty(imgUrl))
                            imageView.setImageUrl(imgUrl);
                        break;

                    case 2:
                        if (imgUrl.contains("http://")) {
                            imageView.setImageUrl(imgUrl);
                        }else {
                            Bitmap bitmap = Global.getInstance().getVideoThumbnail(imgUrl, gridViewAdapter.getPoint().x, gridViewAdapter.getPoint().y, MediaStore.Images.Thumbnails.MICRO_KIND);
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                        break;

                    case 3:
                        imageView.setImageResource(R.drawable.big_picture);
                        break;
                }

                // Runs for every content type, including 3 and types the switch does not match.
                imageView.setImageUrl(imgUrl);
            }
        }
    }


    private void deleteMyPhotoWall(final List<GcEntity> gcEntityImgs) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "deleteShareFile");
        params.put("uid", m_myApplication.getLoginInfoEntity().getUid());
        // The id comes from the first image's pid, so the list must hold at least one entry.
        params.put("id", gcEntityImgs.get(0).getPid());
        // Request parameters: the action name, the logged-in uid, the share id, and type "1".
        params.put("type", "1");
        String url = m_myApplication.InitUrl(m_myApplication.fetchWebAPI().delPhotoWall);
        m_myApplication.fetchWebAPI().getGetEntity(url, params, new APIResponse<String>(m_context) {
            @Override
            public void onSuccess(String s) {
                // Removes the detail row by the first image's id, then the wall row by its pid.
                deleteLocalPhotoWallDetail(gcEntityImgs.get(0));
                deleteLocalPhotoWall(gcEntityImgs.get(0));
                // Message 888 is sent from a new thread, and the handler processes it on its own
                // looper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        Message message = new Message();
                        message.what = 888;
                        mHandler.sendMessage(message);

                    }
                }).start();

                ToastMessage.getInstance().showToast(m_context, "删除完成");
            }

            @Override
            public void onFailure(String s) {
                // Failure text is matched by substring; any failure without "tooLong" or "noPower"
                // shows no toast.
                if (s.contains("tooLong"))
                    ToastMessage.getInstance().showToast(m_context, "时间太久，无法删除！");
                if (s.contains("noPower"))
                    ToastMessage.getInstance().showToast(m_context, "非本账号分享，无法删除");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // messageDialog was created by the confirm button in showDialog before this
                // request was sent.
                messageDialog.dismiss();
            }
        });
    }

    public void deleteLocalPhotoWall(GcEntity img) {
        m_myApplication.fetchDBSQLite().deleteById("MyPhotoWall", "id", img.getPid());
    }

    public void deleteLocalPhotoWallDetail(GcEntity img) {
        m_myApplication.fetchDBSQLite().deleteById("PhotoWallDetail", "id", img.getId());
    }

    private void showDialog(final List<GcEntity> gcEntityImgs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context)
                .setTitle(R.string.hint)
                .setMessage(R.string.delete_message_phtot)
                .setIcon(R.drawable.ic_launcher).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog is stored in a field so that the request's onFinish
                        // can dismiss it.
                        messageDialog = new MessageDialog(m_context, "正在删除..", true);
                        messageDialog.show();
                        deleteMyPhotoWall(gcEntityImgs);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }
}

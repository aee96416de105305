/*
 * Backs a grid of shared items, each a GcEntity whose content type (1, 2 or 3) decides whether its
 * cell shows a server thumbnail, a play marker or a music marker. getView reuses cells through
 * ViewHolder and hands image loading to setImageView, which waits for the MyImageView to report
 * its measured size before filling it. A tap turns every item into a FileEntity and opens
 * FileManagerActivity at the tapped index. A long press asks for confirmation, deletes the entry
 * on the server, then removes its rows from two SQLite tables and posts message 888 to the
 * caller's Handler.
 */
package com.ralteto.HjzLsd.MainActivity.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralteto.HjzLsd.CameraActivity.Activity.FileManagerActivity;
import com.ralteto.HjzLsd.CameraActivity.Entity.FileEntity;
import com.ralteto.HjzLsd.Entity.GcEntity;
import com.ralteto.HjzLsd.Global.BaseActivity.BaseActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.Global.MyApplication;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.MyImageView;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.lorsalin.framelibs.Global.AbstractClass.MyBaseAdapter;
import com.lorsalin.framelibs.Global.Other.NativeImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GcGridViewAdapter extends MyBaseAdapter{

    private LayoutInflater mInflater;
    private List<GcEntity> gcPhotoWallEntities;
    private GridView gridView;
    /**
     * Only touched by recorderRelease, which releases it and clears it.
     */
    private MediaRecorder recorder;
    private MyApplication myApplication;
    private Context context;
    /**
     * Created in the confirm handler of showDialog just before the delete request, so it is set by
     * the time onFinish dismisses it.
     */
    private MessageDialog messageDialog;
    /**
     * Last size reported by any measured cell, shared by all cells and returned by getPoint; it
     * holds only the most recent measurement.
     */
    private Point mPoint = new Point(0, 0);
    /**
     * Supplied by the caller and sent a message with what 888 after a successful server delete.
     */
    private Handler mHandler;

    /**
     * The context is cast to BaseActivity, so it must be one. absListView is assigned before
     * InitScrollListener so the base class has a list to attach its scroll handling to.
     */
    public GcGridViewAdapter(Context context, List<GcEntity> gcPhotoWallEntities,GridView gridView,Handler handler) {
        super();
        this.context = context;
        this.gcPhotoWallEntities = gcPhotoWallEntities;
        this.gridView = gridView;
        this.absListView = gridView;
        this.mHandler=handler;
        mInflater = LayoutInflater.from(context);
        myApplication = ((BaseActivity) context).fetchApplication();
        InitScrollListener();
    }
    /**
     * Left empty because images load from each cell's measure callback rather than on scroll.
     */
    @Override
    protected void refreshImageView(AbsListView view, int firstVisibleItem,
                                    int visibleItemCount) {
    }

    @Override
    public Point getPoint() {
        return mPoint;
    }

    @Override
    public int getCount() {
        return gcPhotoWallEntities.size();
    }

    /**
     * Returns the index itself, not the GcEntity at that index.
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
        ViewHolder viewHolder;
        final GcEntity gcWallEntity = gcPhotoWallEntities.get(position);
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.gc_gridview, null);
            viewHolder.imageView = (MyImageView) convertView.findViewById(R.id.m_gcGridview);
            viewHolder.linearLayout = (FrameLayout) convertView.findViewById(R.id.gc_gridview);
            viewHolder.m_ivPlay = (ImageView) convertView.findViewById(R.id.mPlayImage);
            viewHolder.m_musicPlay = (MyImageView) convertView.findViewById(R.id.mMusicImage);
            convertView.setTag(viewHolder);
        }
        // The cell height is a third of the screen width minus 12 pixels; a 1080-pixel-wide screen
        // gives 360 - 12 = 348.
        int gridview_width = Global.getScreenWidth(context) / 3 - 12;
        viewHolder.linearLayout.getLayoutParams().height = gridview_width;
        // The thumbnail path is resolved through InitUrl and used by the image and music cases
        // below.
        final String url = myApplication.InitUrl(gcWallEntity.getFileThumbOnServer());
        gcWallEntity.getFileOriginOnLocal();
        // Type 1 loads the thumbnail, type 2 only shows the play marker, and type 3 shows the
        // music marker and also runs the measure-driven loader.
        switch (gcWallEntity.getContentType()) {
            case 1:
                setImageView(position, viewHolder, gcWallEntity, url);
                break;
            case 2:
                viewHolder.m_ivPlay.setVisibility(View.VISIBLE);
                break;
            case 3:
                viewHolder.m_musicPlay.setVisibility(View.VISIBLE);
                setImageView(position, viewHolder, gcWallEntity, url);
                break;
            default:
                break;
        }

        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole list so the viewer can page through every item, starting at
                // this position; 1 is sent as the "NotDeleted" extra.
                onImageClick(position, gcPhotoWallEntities, 1);
            }
        });
        viewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The size check keeps the dialog from opening on an empty list, since the delete
                // request reads the list's first element.
                if (gcPhotoWallEntities.size() > 0)
                    showDialog(gcPhotoWallEntities);
                return true;
            }
        });
        return convertView;
    }

    /**
     * Does nothing for an empty url. Otherwise it tags the view with url plus position and defers
     * the actual image setting until the view reports its measured size.
     */
    private void setImageView(int position, final ViewHolder viewHolder,
                              final GcEntity gcentity, final String url) {
        if (!TextUtils.isEmpty(url)) {
            viewHolder.imageView.setTag(url + position);
            viewHolder.imageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {

                @Override
                public void onMeasureSize(int width, int height) {
                    // Records this cell's size so getPoint and the video thumbnail call below use
                    // the dimensions of the view being filled.
                    mPoint.set(width, height);
                    NativeImageLoader.getInstance().getBitmapFromMemCache(Global.fetchUrlDownName(url) + width + height);
                    switch (gcentity.getContentType()) {
                        case 1:
                            if (url != null)
                                viewHolder.imageView.setImageUrl(url);
                            else
                                viewHolder.imageView
                                        .setImageResource(R.drawable.friends_sends_pictures_no);
                            break;
                        case 2:
                            if (!url.contains("http://")) {
                                Bitmap bitmap = Global.getInstance().getVideoThumbnail(url,mPoint.x, mPoint.y, MediaStore.Images.Thumbnails.MICRO_KIND);
                                viewHolder.imageView.setImageBitmap(bitmap);
                            } else {
                                viewHolder.imageView.setImageResource(R.drawable.big_crame);
                            }
                            break;
                        case 3:
                            // For music items only the marker image is set here; the cell's own
                            // image is not loaded in this branch.
                            viewHolder.m_musicPlay.setImageResource(R.drawable.big_picture);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

    }


    /**
     * 图片点击事件
     *
     * @param position
     * @param imgs
     */
    private void onImageClick(int position, List<GcEntity> imgs, int nDelete) {
        // Each FileEntity takes the original file's server path rather than the thumbnail,
        // together with the content type so the viewer can tell images, videos and music apart.
        ArrayList<FileEntity> fileEntities = new ArrayList<FileEntity>();
        for (GcEntity gce : imgs) {
            String url = myApplication.InitUrl(gce.getFileOriginOnServer());
            FileEntity fileEntity = new FileEntity();
            fileEntity.setPath(url);
            Global.playLog("类型" + gce.getContentType());
            fileEntity.setType(gce.getContentType());
            fileEntities.add(fileEntity);
        }
        Intent intent = new Intent(context, FileManagerActivity.class);
        intent.putExtra(Global.ENTITY, fileEntities);
        intent.putExtra("position", position);
        intent.putExtra("NotDeleted", nDelete);
        context.startActivity(intent);
    }


    private void onItemLongClick(int id) {
    }

    /**
     * Clearing the field after release makes repeated calls harmless.
     */
    private void recorderRelease() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Sends a deleteShareFile request with the logged-in uid, the first entity's pid as the shared
     * file ID, and type "1"; only the first element of the list is used.
     */
    private void deleteMyPhotoWall(final List<GcEntity> gcEntityImgs) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "deleteShareFile");
        params.put("uid", myApplication.getLoginInfoEntity().getUid());
        params.put("id", gcEntityImgs.get(0).getPid());// 共享文件ID
        params.put("type", "1");
        String url = myApplication.InitUrl(myApplication.fetchWebAPI().delPhotoWall);
        myApplication.fetchWebAPI().getGetEntity(url, params,
                new APIResponse<String>(context) {
                    @Override
                    public void onSuccess(String result) {
                        // The detail row (keyed by entity id) is removed before the wall row
                        // (keyed by pid), and only after the server confirms.
                        deleteLocalPhotoWallDetail(gcEntityImgs.get(0));
                        deleteLocalPhotoWall(gcEntityImgs.get(0));
                        // Handler.sendMessage may be called from any thread and the message is
                        // delivered on the Handler's own looper.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 888;
                                mHandler.sendMessage(message);
                            }
                        }).start();
                        ToastMessage.getInstance().showToast(context, "删除完成");
                    }

                    @Override
                    public void onFailure(String result) {
                          // Both markers are checked independently; any other failure text
                          // produces no toast.
                          if(result.contains("tooLong")) {
                            ToastMessage.getInstance().showToast(context, "时间太久，无法删除");

                        }
                          if(result.contains("noPower")) {
                            ToastMessage.getInstance().showToast(context, "非本账号分享，无法删除");

                        }

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Closes the progress dialog opened in showDialog once the request ends.
                        messageDialog.dismiss();
                    }
                });
    }

    /**
     * Removes the row from the MyPhotoWall table whose id column matches the entity's pid.
     */
    public void deleteLocalPhotoWall(GcEntity gcEntity) {
        myApplication.fetchDBSQLite().deleteById("MyPhotoWall", "id", gcEntity.getPid());
    }

    /**
     * Removes the row from the PhotoWallDetail table whose id column matches the entity's own id,
     * not its pid.
     */
    public void deleteLocalPhotoWallDetail(GcEntity gcEntity) {
        myApplication.fetchDBSQLite().deleteById("PhotoWallDetail", "id", gcEntity.getId());
    }

    /**
     * Nothing is sent until the user confirms. The positive button shows a progress dialog and
     * then starts the delete, and the negative button only closes the dialog.
     */
    private void showDialog(final List<GcEntity> gcEntityImgs) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.hint)
                .setMessage(R.string.delete_message_phtot)
                .setIcon(R.drawable.ic_launcher )
                .setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                messageDialog = new MessageDialog(
                                        context, "正在删除..", true);
                                messageDialog.show();
                                deleteMyPhotoWall(gcEntityImgs);
                            }
                        });
        alertDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }


    /**
     * Holds the views found once when a cell is inflated; it is stored as the cell's tag and read
     * back when the cell is reused.
     */
    public final class ViewHolder {
        private FrameLayout linearLayout;
        private ImageView m_ivPlay;
        private MyImageView imageView;
        private MyImageView m_musicPlay;
    }
}

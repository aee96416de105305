/*
 * Binds a share's photos into grid cells whose height is half the grid width. Each cell's image
 * source is the local original file when it exists, and otherwise the server thumbnail. The image
 * view is tagged with that source plus its position, so refreshImageView can find it again and
 * load the image. In checkable mode, taps and check boxes keep a list of selected positions as
 * strings, read through getListPosition; otherwise a tap opens FileManagerActivity with every
 * item. The entity list belongs to the caller, which changes it and then calls
 * notifyDataSetChanged.
 */
package com.ralteto.HjzLsd.PhotoWallDetailActivity.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralteto.HjzLsd.CameraActivity.Activity.FileManagerActivity;
import com.ralteto.HjzLsd.CameraActivity.Entity.FileEntity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.Global.MyApplication;
import com.ralteto.HjzLsd.MainActivity.Entity.PhotoWallDetailEntity;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.MyImageView;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;
import com.lorsalin.framelibs.Global.AbstractClass.MyBaseAdapter;
import com.lorsalin.framelibs.Global.Other.NativeImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于选择图片的GridView适配器
 */
public class ChooseGridViewAdapter extends MyBaseAdapter {
    private LayoutInflater mInflater;
    private List<PhotoWallDetailEntity> entities;
    private Context context;
    private MyApplication myApplication;
    /**
     * Returned by getPoint and not changed here, so it stays (0, 0).
     */
    private Point mPoint = new Point(0, 0);
    /**
     * Selected positions stored as decimal strings. An indexOf check before each add keeps out
     * duplicates, and remove(Object) drops the matching string.
     */
    private List<String> listPosition = new ArrayList<String>();
    /**
     * Fixed at construction. True shows the check boxes and makes a tap toggle selection instead
     * of opening the viewer.
     */
    private boolean checkable = false;
    /**
     * Sent to the viewer as the NotDeleted extra; it is only read here.
     */
    private int notDeleted = 1;
    private int isShareing = 0;

    public ChooseGridViewAdapter(Context context, List<PhotoWallDetailEntity> entities, GridView gridView, boolean checkable) {
        this.checkable = checkable;
        this.context = context;
        this.entities = entities;
        this.absListView = gridView;
        mInflater = LayoutInflater.from(context);
        // context must be an ApplicationActivity whose application is a MyApplication, or these
        // casts throw.
        myApplication = (MyApplication) ((ApplicationActivity) context).fetchApplication();
        InitScrollListener();
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the entity, so a caller must index entities itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final PhotoWallDetailEntity photoWallDetailEntity = entities.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.img_forchoosegrid, null);
            holder.imageView = (com.lorsalin.framelibs.CustomControl.MyImageView) convertView.findViewById(R.id.choose_grid_Img);
            holder.choosePlayIV = (ImageView) convertView.findViewById(R.id.choosePlayIV);
            holder.imgCheckBox = (CheckBox) convertView.findViewById(R.id.imgCheckBox);
            holder.frameLayout = (FrameLayout) convertView.findViewById(R.id.browse_grid);
            holder.isShareText = (TextView) convertView.findViewById(R.id.isshare_text);
            holder.progressLayout = (LinearLayout) convertView.findViewById(R.id.progressbar_linearlayout);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.picture_progressBar);
            holder.progressText = (TextView) convertView.findViewById(R.id.picture_progressBar_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // For example, a 720px grid at density 2 gives 720/2 - 10dp = 360 - 20 = 340px.
        holder.frameLayout.getLayoutParams().height=absListView.getWidth()/2-(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, context.getResources().getDisplayMetrics());
        if (checkable) {
            holder.imgCheckBox.setVisibility(View.VISIBLE);
            // Recycled views carry their old checked state and listener. The old listener, which
            // writes the old position, is taken off before the state is reset from listPosition.
            holder.imgCheckBox.setOnCheckedChangeListener(null);
            // Checked state is restored from listPosition, not taken from whatever the recycled
            // box held.
            if (listPosition.indexOf("" + position) == -1) {
                holder.imgCheckBox.setChecked(false);
            } else {
                holder.imgCheckBox.setChecked(true);
            }
            holder.imgCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        // This duplicate check keeps a single entry when the row click below adds
                        // the position before calling setChecked(true).
                        if (listPosition.indexOf("" + position) == -1) {
                            listPosition.add("" + position);
                        }
                    } else {
                        listPosition.remove("" + position);
                    }
                }
            });
        } else {
            // Non-checkable mode also hides the share label.
            holder.imgCheckBox.setVisibility(View.GONE);
            holder.isShareText.setVisibility(View.GONE);
        }
        final String url;
        // The local original is used only when its path is non-empty and the file still exists;
        // otherwise the server thumbnail URL is used.
        if (!TextUtils.isEmpty(photoWallDetailEntity.getFileOriginOnLocal()) && new File(photoWallDetailEntity.getFileOriginOnLocal()).exists()) {
            url = (photoWallDetailEntity.getFileOriginOnLocal());
        } else {
            url = myApplication.InitUrl(photoWallDetailEntity.getFileThumbOnServer());
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkable) {
                    // Toggles from the box's current state. setChecked fires the listener above,
                    // and its duplicate check prevents a second add.
                    if (!holder.imgCheckBox.isChecked()) {
                        if (listPosition.indexOf("" + position) == -1) {
                            listPosition.add("" + position);
                            holder.imgCheckBox.setChecked(true);
                        }
                    } else {
                        listPosition.remove("" + position);
                        holder.imgCheckBox.setChecked(false);
                    }
                } else {
                    // Opens the viewer at this position, with every item in the list.
                    onImageClick(position, entities, notDeleted);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (checkable) {
                } else {
                }

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        if (!TextUtils.isEmpty(url)) {
            // This tag must equal the url + i that refreshImageView builds, because it finds the
            // view by that tag.
            holder.imageView.setTag(url+position);
            holder.imageView.setOnMeasureListener(new com.lorsalin.framelibs.CustomControl.MyImageView.OnMeasureListener() {

                @Override
                public void onMeasureSize(int width, int height) {
                    Bitmap bitmap;
                    // 从内存缓存中取图片
                    bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(Global.fetchUrlDownName(url)+width+height);
                    // A content type other than 1, 2 or 3 leaves the image and play icon as the
                    // recycled view had them.
                    switch (photoWallDetailEntity.getContentType()) {
                        case 1:
                            holder.choosePlayIV.setVisibility(View.GONE);
                            if (bitmap != null) {
                                holder.imageView.setImageBitmap(bitmap);
                            } else {
                                holder.imageView.setImageResource(R.drawable.friends_sends_pictures_no);
                            }
                            break;
                        case 2:
                            holder.choosePlayIV.setVisibility(View.VISIBLE);
                            // Type 2 from a server URL gets a placeholder; for a local path the
                            // image is not changed here.
                            if(url.contains("http://")){
                                holder.imageView.setImageResource(R.drawable.big_crame_line);
                            }

                            break;
                        case 3:
                            holder.choosePlayIV.setVisibility(View.GONE);
                            holder.imageView.setImageResource(R.drawable.big_sound_line);
                            break;
                    }
                }
            });
        }

        return convertView;
    }

    @Override
    protected void refreshImageView(AbsListView view, int startPosition, int endPosition) {
        // The range is inclusive of endPosition. A row with no tagged view in the grid is skipped.
        for (int i = startPosition; i <= endPosition; i++) {
            final PhotoWallDetailEntity photoWallDetailEntity = entities.get(i);
            final String url;
            // The source is chosen the same way as in getView, so url + i matches the tag set
            // there.
            if (!Global.getInstance().isEmpty(photoWallDetailEntity.getFileOriginOnLocal()) && new File(photoWallDetailEntity.getFileOriginOnLocal()).exists()) {
                url = (photoWallDetailEntity.getFileOriginOnLocal());
            } else {
                url = myApplication.InitUrl(photoWallDetailEntity.getFileThumbOnServer());
            }
            com.lorsalin.framelibs.CustomControl.MyImageView imageView = (com.lorsalin.framelibs.CustomControl.MyImageView) absListView.findViewWithTag(url + i);
            if (imageView == null) {
                // A row with no matching view has no cell on screen to update.
                continue;
            }
            switch (photoWallDetailEntity.getContentType()) {
                case 1:
                    // Only type 1 loads the real picture from its source; types 2 and 3 get fixed
                    // drawables.
                    if (imageView != null && !TextUtils.isEmpty(url)) {
                        imageView.setImageUrl(url);
                    }
                    break;
                case 2:
                    if (url.contains("http://")) {
                        imageView.setImageResource(R.drawable.big_crame_line);
                    } else {
                        imageView.setImageResource(R.drawable.big_crame_line);
                    }

                    break;
                case 3:


                    imageView.setImageResource(R.drawable.big_sound_line);
                    break;
            }
        }
    }

    public List<String> getListPosition() {
        // Returns the live list, so later selection changes show through it.
        return listPosition;
    }

    @Override
    public Point getPoint() {
        return mPoint;
    }

    private void onImageClick(int position, List<PhotoWallDetailEntity> wallEntities, int notDeleted) {
        // An empty list starts no activity.
        if (wallEntities.size() != 0) {
            ArrayList<FileEntity> fileEntities = new ArrayList<>();
            for (final PhotoWallDetailEntity entity : wallEntities) {
                final String path;
                if (!TextUtils.isEmpty(entity.getFileOriginOnLocal()) && new File(entity.getFileOriginOnLocal()).exists()) {
                    path = (entity.getFileOriginOnLocal());
                } else {
                    // The viewer is given the server original, while the grid shows the thumbnail.
                    path = myApplication.InitUrl(entity.getFileOriginOnServer());
                }
                FileEntity fileEntity = new FileEntity();
                fileEntity.setPath(path);
                fileEntity.setType(entity.getContentType());
                fileEntities.add(fileEntity);
            }
            Intent intent = new Intent(context, FileManagerActivity.class);
            intent.putExtra(Global.ENTITY, fileEntities);
            // position indexes fileEntities, which keeps the same order as entities.
            intent.putExtra("position", position);
            intent.putExtra("NotDeleted", notDeleted);
            context.startActivity(intent);
        }
    }

    /**
     * Holds a cell's child views so that a recycled row can skip findViewById; it is stored as the
     * row view's tag.
     */
    public final class ViewHolder {
        private MyImageView imageView;
        private ImageView choosePlayIV;
        private CheckBox imgCheckBox;
        private TextView isShareText;
        private FrameLayout frameLayout;
        private LinearLayout progressLayout;
        private ProgressBar progressBar;
        private TextView progressText;
    }
}

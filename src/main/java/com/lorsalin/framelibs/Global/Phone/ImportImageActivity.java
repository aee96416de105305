/*
 * Scans the device's JPEG and PNG pictures on a worker thread, groups their paths by the name of
 * the folder each sits in, and shows one grid cell per folder. The scan fills mGroupMap and then
 * posts SCAN_OK to mHandler. On the main thread the handler closes the loading dialog, copies the
 * folder names into groupNames and refreshes GroupAdapter. The adapter reads both collections, so
 * groupNames must hold only keys of mGroupMap. Tapping a folder passes its paths on to the child
 * screen and waits for that screen's result under REQUEST_CHILD.
 */
package com.lorsalin.framelibs.Global.Phone;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.MyImageView;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationTitleBarActivity;
import com.lorsalin.framelibs.Global.AbstractClass.BaseGlobal;
import com.lorsalin.framelibs.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 导入图片: the phone's pictures grouped by folder. A folder opens ShowChildImageActivity with its
 * paths, the caller's BaseGlobal.BUNDLE (single-pick mode) and the caller's "size" as
 * "Importsize"; when that screen ends with result code 3 this one ends with 3 too. The picked
 * paths are in BaseApplication.fetchListPath().
 */
public class ImportImageActivity extends ApplicationTitleBarActivity implements AdapterView.OnItemClickListener {

    /**
     * SCAN_OK is a message code for mHandler and REQUEST_CHILD is a request code for
     * onActivityResult, so both can be 1 because they are never compared with each other.
     */
    private static final int SCAN_OK = 1;
    private static final int REQUEST_CHILD = 1;

    private GridView main_grid;
    private MessageDialog messageDialog;
    /**
     * 文件夹名 -> 图片路径, newest first
     */
    private Map<String, List<String>> mGroupMap = new LinkedHashMap<String, List<String>>();
    /**
     * Folder names in the map's insertion order, which follows each folder's newest picture
     * because the scan reads newest first; a grid position is an index into this list.
     */
    private List<String> groupNames = new ArrayList<String>();
    private GroupAdapter adapter;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is created with the activity on the main thread, so the dialog and the
            // adapter are touched here and not on the scan thread.
            if (msg.what == SCAN_OK) {
                messageDialog.dismiss();
                groupNames.clear();
                // The names are copied only after the scan has finished, so the adapter never sees
                // a folder whose list is still being filled.
                groupNames.addAll(mGroupMap.keySet());
                adapter.notifyDataSetChanged();
                // An empty result, for example no matching pictures or a null cursor, still closes
                // the dialog and ends with this toast.
                if (groupNames.size() == 0) {
                    ToastMessage.getInstance().showToast(ImportImageActivity.this, getString(R.string.no_scan_image));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.importimage);
        titleBar.setTitleBackTextViewText("相册");
        titleBar.setTitleBackTextViewLeftVisible(true);
        main_grid = (GridView) $.findViewById(R.id.main_grid);
        adapter = new GroupAdapter(this);
        main_grid.setAdapter(adapter);
        main_grid.setOnItemClickListener(this);
        getImages();
    }

    /**
     * 扫描手机中的图片 on a worker thread; the result is shown through mHandler.
     */
    private void getImages() {
        // Without mounted external storage no dialog is shown and no scan starts, so the grid
        // stays empty.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ToastMessage.getInstance().showToast(this, getString(R.string.no_find_sd));
            return;
        }
        messageDialog = new MessageDialog(this, getString(R.string.import_loading), false);
        messageDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Asks the media store only for the file path column, limited to the two MIME
                // types and sorted by last change, newest first.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA},
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        // A path with no parent folder, such as a bare file name, is left out.
                        File parent = new File(path).getParentFile();
                        if (parent == null)
                            continue;
                        String parentName = parent.getName();
                        // Groups are keyed by the folder's last name only, so /a/Camera and
                        // /b/Camera fall into the same group.
                        if (!mGroupMap.containsKey(parentName)) {
                            mGroupMap.put(parentName, new ArrayList<String>());
                        }
                        mGroupMap.get(parentName).add(path);
                    }
                    cursor.close();
                }
                // The message is sent whether or not the cursor was null, so the dialog is
                // dismissed in every case.
                mHandler.sendEmptyMessage(SCAN_OK);
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ShowChildImageActivity.class);
        // putStringArrayListExtra needs an ArrayList, so the folder's list is copied into a new
        // one.
        intent.putStringArrayListExtra("data", new ArrayList<String>(mGroupMap.get(groupNames.get(position))));
        // The caller's bundle is passed on unchanged, or null when the caller gave none.
        intent.putExtra(BaseGlobal.BUNDLE, getIntent().getBundleExtra(BaseGlobal.BUNDLE));
        // The caller's "size" is passed on as "Importsize", and 0 is used when the caller gave no
        // size.
        intent.putExtra("Importsize", getIntent().getIntExtra("size", 0));
        startActivityForResult(intent, REQUEST_CHILD);
        overridePendingTransitionIn();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: the pictures were picked, so the caller gets 3 as well.
        if (requestCode == REQUEST_CHILD && resultCode == 3) {
            // Only result code 3 closes this screen as well; any other result, such as backing out
            // of the child screen, leaves the user on the folder list.
            setResult(3);
            finish();
            overridePendingTransitionOut();
        }
    }

    /**
     * 相册列表: the newest picture of each folder, its name and count.
     */
    private class GroupAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public GroupAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return groupNames.size();
        }

        @Override
        public Object getItem(int position) {
            return groupNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.grid_group_item, parent, false);
                holder.framelayout = (FrameLayout) convertView.findViewById(R.id.framelayout);
                holder.group_image = (MyImageView) convertView.findViewById(R.id.group_image);
                holder.group_count = (TextView) convertView.findViewById(R.id.group_count);
                holder.group_title = (TextView) convertView.findViewById(R.id.group_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 正方形的格子
            holder.framelayout.getLayoutParams().height = main_grid.getColumnWidth();
            String name = groupNames.get(position);
            List<String> paths = mGroupMap.get(name);
            holder.group_title.setText(name);
            // Shows how many matching pictures the folder holds.
            holder.group_count.setText(Integer.toString(paths.size()));
            // The cell is reset to the placeholder before this folder's picture is requested, so a
            // recycled cell starts from the placeholder and not from the last folder's image.
            holder.group_image.setImageResource(R.drawable.friends_sends_pictures_no);
            // A folder's list is created only when a path is added to it, so it is never empty;
            // index 0 is the folder's newest picture.
            holder.group_image.setImageUrl(paths.get(0));
            return convertView;
        }
    }

    /**
     * Holds the views of one folder cell so that a recycled cell needs no findViewById calls.
     */
    private static class ViewHolder {
        private FrameLayout framelayout;
        private MyImageView group_image;
        private TextView group_count;
        private TextView group_title;
    }
}

/*
 * Shows the photos of one photo-wall entry passed in the intent and lets the user select them in a
 * grid, then delete, preview or share the selection. The selection is the adapter's list of
 * position strings, each an index into photoWallDetailEntities, which fetchLocalDB reloads from
 * the PhotoWallDetail table by the entry's id; every action reads indices from that list, so it is
 * cleared whenever the list is reloaded after a change. Sharing first makes sure the class list is
 * loaded, then opens a ShareDialog, flags the selected rows and uploads each selected file
 * separately. The shared successCount and finishCount counters let the last upload to finish
 * record a new MyPhotoWall group, update or remove the source entry, and restore the UI.
 */
package com.ralteto.HjzLsd.ChooseActivity.Activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralteto.HjzLsd.CameraActivity.Activity.FileManagerActivity;
import com.ralteto.HjzLsd.CameraActivity.Entity.FileEntity;
import com.ralteto.HjzLsd.CustomControl.ShareDialog;
import com.ralteto.HjzLsd.Entity.ClassEntity;
import com.ralteto.HjzLsd.Global.BaseActivity.BaseTitleBarActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.Global.MyApplication;
import com.ralteto.HjzLsd.MainActivity.Entity.MyPhotoWallEntity;
import com.ralteto.HjzLsd.MainActivity.Entity.PhotoWallDetailEntity;
import com.ralteto.HjzLsd.PhotoWallDetailActivity.Adapter.ChooseGridViewAdapter;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.CustomAlertDialog;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.SystemDialog;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.lorsalin.framelibs.Global.AbstractClass.AbstractGson;
import com.lorsalin.framelibs.Global.Other.MySimpleDateFormat;
import com.lorsalin.framelibs.Global.SharePreferencesUtils.SharedPreferencesUtils;
import com.lorsalin.framelibs.Global.Sqlite.BaseDBSQLite;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ChooseDetailActivity extends BaseTitleBarActivity
{
    private GridView chooseGridView;
    private ChooseGridViewAdapter chooseGridViewAdapter;
    private LinearLayout photoChooseLayout;
    private Button allCheck;
    private LinearLayout linearLayout;
    /**
     * Entry received under Global.ENTITY; its id is the pid value fetchLocalDB queries detail rows
     * by, and the id of the MyPhotoWall row that delete and share update.
     */
    private MyPhotoWallEntity myPhotoWallEntity;

    /**
     * Generated once per share run in shareWall. It is sent as pwid, written into each
     * successfully uploaded detail row and used as the id of the MyPhotoWall row createGroup
     * inserts, so all photos shared in one run end up in one group.
     */
    private String pid;

    private ShareDialog shareDialog;
    
    private int sharingStatus = 0;
    
    private MessageDialog messageDialog;

    /**
     * Static, so the list is shared by every instance of this activity; each successful
     * fetchStudentList replaces its contents.
     */
    private static List<ClassEntity> classEntities = new ArrayList<ClassEntity>();
    private List<PhotoWallDetailEntity> photoWallDetailEntities = new ArrayList<PhotoWallDetailEntity>();
    /**
     * Counts uploads in the current run whose response contains share_success; createGroup and the
     * photo-count update read it before the last onFinish resets it.
     */
    private int successCount = 0;
    /**
     * Counts finished uploads of any outcome; the upload whose count reaches the selection size
     * does the wrap-up and resets it to 0.
     */
    private int finishCount = 0;
    /**
     * Set only by a successful class fetch, so a user with no classes does not trigger a new fetch
     * on every share click.
     */
    private boolean classesFetched = false;

    private TextView choose_share,choose_del,choose_look;
    private MyApplication myApplication;

    /**
     * initView must run before the selection loop below, because it creates the adapter and, in
     * share mode "0", loads the photos the loop selects.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.photochoose_layout);
        myPhotoWallEntity = (MyPhotoWallEntity) getIntent()
                .getSerializableExtra(Global.ENTITY);

        iniTitleBar();
        initView();
        // Prefetches the class list so the share dialog can usually open without waiting for a
        // request.
        fetchStudentList(true);

        // Every loaded photo starts selected, which matches the title button's initial text 取消 set
        // in iniTitleBar; the contains check keeps each position string in the list once.
        for (int i = 0; i < photoWallDetailEntities.size(); i++)
        {
            if (!chooseGridViewAdapter.getListPosition().contains("" + i))
            {
                chooseGridViewAdapter.getListPosition().add("" + i);
            }
        }
        chooseGridViewAdapter.notifyDataSetChanged();
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the isShareing flag on every PhotoWallDetail row each time the screen is shown,
        // so a flag written by setSharing does not remain after the screen is left and reentered.
        clearSharing();
        chooseGridViewAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same reset on leaving the screen; the redraw that follows lets the adapter reflect the
        // cleared flags.
        clearSharing();
        chooseGridViewAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the views and the adapter. The adapter wraps photoWallDetailEntities itself, so later
     * fetchLocalDB calls refill what the grid shows without creating a new adapter.
     */
    public void initView()
    {
        String result= (myPhotoWallEntity.getShareDateTime()).replace(" ", ":");
        stringTokenizer(result);
        linearLayout = (LinearLayout) $.findViewById(R.id.LinearLayout_photo);
        linearLayout.setVisibility(View.GONE);
        choose_share = (TextView) $.findViewById(R.id.choose_share);
        choose_share.setOnClickListener(OnClickListenerShare);
        choose_del = (TextView) $.findViewById(R.id.choose_del);
        choose_del.setOnClickListener(OnClickListenerDel);

        choose_look = (TextView) $.findViewById(R.id.choose_look);
        choose_look.setOnClickListener(lookPicture);

        myApplication = fetchApplication();
        chooseGridView = (GridView) $.findViewById(R.id.choose_grid);
        photoChooseLayout = (LinearLayout) $.findViewById(R.id.photoChooseLayout);
        // onResume, onPause and the click handlers use the adapter in every share mode; only mode
        // "0" shows the bottom bar and loads the items.
        chooseGridViewAdapter = new ChooseGridViewAdapter(ChooseDetailActivity.this,
                photoWallDetailEntities, chooseGridView, true);
        if (myPhotoWallEntity.getShareMode().equals("0"))
        {
            photoChooseLayout.setVisibility(View.VISIBLE);
            fetchLocalDB();
        }
        chooseGridView.setAdapter(chooseGridViewAdapter);
    }

    public void iniTitleBar()
    {
        titleBar.setTitleBackTextViewText("照片分享");
        titleBar.setTitleBackTextViewLeftVisible(true);
        // The button's text is its state: 取消 while everything is selected, 全选 after it has been
        // pressed once, and setAllCheck flips it on each press.
        allCheck = (Button) getLayoutInflater().inflate(R.layout.edit_layout, null);
        allCheck.setText("取消");
        titleBar.addRightGroupView(allCheck);
        allCheck.setOnClickListener(setAllCheck);
    }

    /**
     * Toggles between selecting and clearing every position. For example, with 3 photos and "0"
     * and "2" selected while the text reads 全选, a press adds only "1" and changes the text to 取消.
     */
    private View.OnClickListener setAllCheck = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // While uploads run, the selection must stay fixed, because shareWall's callbacks read
            // it to find each photo and to detect the last finished upload.
            if(sharingStatus == 1){
                ToastMessage.getInstance().showToast(ChooseDetailActivity.this,"正在分享，请稍后");
                return;
            }
            if (allCheck.getText().toString().equals("全选"))
            {
                allCheck.setText("取消");
                for (int i = 0; i < photoWallDetailEntities.size(); i++)
                {
                    if (!chooseGridViewAdapter.getListPosition().contains(i + ""))
                    {
                        chooseGridViewAdapter.getListPosition().add(i + "");
                    }
                }
            } else
            {
                allCheck.setText("全选");
                for (int i = 0; i < photoWallDetailEntities.size(); i++)
                {
                    if (chooseGridViewAdapter.getListPosition().contains(i + ""))
                    {
                        // The argument is a String, so this is List.remove(Object) and drops the
                        // matching position string, not the element at index i.
                        chooseGridViewAdapter.getListPosition().remove(i + "");
                    }
                }
            }
            chooseGridViewAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Opens the share dialog only when at least one photo is selected; it is blocked while a share
     * is running.
     */
    private View.OnClickListener OnClickListenerShare = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if(sharingStatus == 1){
                ToastMessage.getInstance().showToast(ChooseDetailActivity.this,"正在分享，请稍后");
                return;
            }

            if (chooseGridViewAdapter.getListPosition().size() > 0)
            {
                showShareDialog();
            } else
            {
                ToastMessage.getInstance().showToast(ChooseDetailActivity.this, "请选择");
            }
        }
    };

    /**
     * Asks for confirmation through SystemDialog with the bundle keys below; delData runs only
     * when the positive button is pressed.
     */
    private View.OnClickListener OnClickListenerDel = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if(sharingStatus == 1){
                ToastMessage.getInstance().showToast(ChooseDetailActivity.this,"正在分享，请稍后");
                return;
            }

            if (chooseGridViewAdapter.getListPosition().size() == 0)
            {
                ToastMessage.getInstance().showToast(ChooseDetailActivity.this, "请选择");
            } else
            {
                Bundle bundle = new Bundle();
                bundle.putInt("ICON", R.drawable.ic_launcher);
                bundle.putString("title", getString(com.lorsalin.framelibs.R.string.reminder));
                bundle.putString("message",getString(com.lorsalin.framelibs.R.string.delete_message));
                bundle.putString("positivebuttontext", getString(com.lorsalin.framelibs.R.string.OK));
                bundle.putString("negativebutton", getString(com.lorsalin.framelibs.R.string.Cancel_No_Spacing));
                SystemDialog.getInstance().showSystemDialog(ChooseDetailActivity.this, bundle, new CustomAlertDialog.MyDialogInterface()
                {
                    @Override
                    public void onClickYes()
                    {
                        delData();
                    }

                    @Override
                    public void onClickCancel()
                    {

                    }
                });
            }
        }
    };

    /**
     * Opens the viewer at the first photo with every loaded photo, not just the selection, passing
     * 1 as NotDeleted.
     */
    private View.OnClickListener lookPicture = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
                onImageClick(0,photoWallDetailEntities,1);
        }
    };

    /**
     * Deletes the selected detail rows by id, using positions into the current list; the list is
     * reloaded only after the loop, so every index still refers to the photo the user selected.
     */
    private void delData()
    {
        for (String key : chooseGridViewAdapter.getListPosition())
        {
            PhotoWallDetailEntity photoWallDetailEntity = photoWallDetailEntities.get(Integer.parseInt(key));
            fetchApplication().fetchDBSQLite()
                    .deleteById("PhotoWallDetail", "id", photoWallDetailEntity.getId());
        }
        // Both sizes are taken before any reload. When the selection holds as many positions as
        // there are photos, the whole entry is removed and the screen closes; otherwise the entry
        // survives with the remaining photos.
        if (photoWallDetailEntities.size() == chooseGridViewAdapter.getListPosition().size())
        {
            fetchApplication().fetchDBSQLite()
                    .deleteById("MyPhotoWall", "id", myPhotoWallEntity.getId());
            ChooseDetailActivity.this.finish();
        } else
        {
            // Reloads the remaining photos, then stores their count and uses the first remaining
            // photo's file and type as the entry's cover. For example, 5 photos with 2 deleted
            // leave photoCount 3.
            fetchLocalDB();
            myPhotoWallEntity.setPhotoCount(photoWallDetailEntities.size());
            myPhotoWallEntity.setFileOriginOnLocal(photoWallDetailEntities.get(0).getFileOriginOnLocal());
            myPhotoWallEntity.setContentType(photoWallDetailEntities.get(0).getContentType());
            fetchApplication().fetchDBSQLite()
                    .updateData("MyPhotoWall", myPhotoWallEntity.fetchContentValues(), "id=?",
                            new String[]{myPhotoWallEntity.getId()});
        }
        // The old positions no longer match the reloaded list, so the selection is emptied.
        chooseGridViewAdapter.getListPosition().clear();
        chooseGridViewAdapter.notifyDataSetChanged();
    }

    private void showShareDialog()
    {
        // Class data is loaded on demand: with none fetched yet the list is fetched and its success
        // callback calls this method again to open the dialog, with no classes if the user has none.
        if (classEntities.size() == 0 && !classesFetched)
        {
            fetchStudentList(false);
        } else
        {
            // A new dialog is built on each call, showing the classes loaded at that moment.
            shareDialog = new ShareDialog(this);
            shareDialog.setClassEntities(classEntities);
            shareDialog.setShareDialogClickListener(new ShareDialog.ShareDialogClickListener() {
                @Override
                public void onShare(String cid, boolean isOpen, String shareSay){
                    // An empty class id with the public option off means no target was chosen, so
                    // nothing is uploaded.
                    if("".equals(cid) && !isOpen){
                        ToastMessage.getInstance().showToast(ChooseDetailActivity.this,"请勾选后再分享");
                    }else{
                        // Records in preferences that the user has shared, before the uploads
                        // start.
                        SharedPreferencesUtils.setParam(ChooseDetailActivity.this, "isShared", 1);
                        if (shareDialog != null)
                            shareDialog.dismiss();

                        // sharingStatus is 0 when idle and 1 while uploads run; every click
                        // handler checks it and refuses to act while it is 1.
                        if(sharingStatus == 0){
                            sharingStatus = 1;

                            if(sharingStatus == 1){
                                choose_del.setVisibility(View.GONE);
                                choose_share.setVisibility(View.GONE);
                                choose_look.setVisibility(View.GONE);
                                titleBar.setTitleBackTextViewLeftVisible(false);
                                messageDialog = new MessageDialog(ChooseDetailActivity.this, "正在分享，请稍后..", true);
                                messageDialog.show();
                            }
                        }

                        // Selected rows are flagged isShareing=1 in the database before uploading;
                        // clearSharing clears the flag for every row in the table.
                        setSharing(1);
                        // Reloads so the in-memory photos carry the isShareing value just written,
                        // then redraws the grid before uploading.
                        fetchLocalDB();
                        chooseGridViewAdapter.notifyDataSetChanged();
                        shareWall(cid, isOpen,shareSay);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            shareDialog.show();
        }
    }

    /**
     * Requests the user's classes by uid. On success the static list is replaced and
     * classesFetched is set; when called from showShareDialog (flag false), success reopens the
     * dialog. On failure nothing opens and classesFetched keeps its value, so a later share click
     * retries when no classes have been loaded yet.
     */
    private void fetchStudentList(final boolean isUseShowLoadDialog)
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", fetchApplication().getLoginInfoEntity().getUid());
        fetchApplication().fetchWebAPI()
                .getGetEntity(
                        fetchApplication().InitUrl(fetchApplication().fetchWebAPI().classData),
                        map, new APIResponse<List<ClassEntity>>(this,!isUseShowLoadDialog)
                {
                    @Override
                    public void onSuccess(List<ClassEntity> object)
                    {
                        super.onSuccess(object);
                        classEntities.clear();
                        classEntities.addAll(object);
                        classesFetched = true;

                        if (!isUseShowLoadDialog)
                        {
                            showShareDialog();
                        }
                    }

                    @Override
                    public void onFailure(String strMsg)
                    {
                        super.onFailure(strMsg);
                    }

                    @Override
                    public void onFinish()
                    {
                        super.onFinish();
                    }
                });
    }

    /**
     * Sends one multipart request per selected photo against the one params map. Shared keys are
     * filled once, while the per-photo keys are overwritten for each photo before its request is
     * made.
     */
    private void shareWall(final String cid,final boolean isOpen,final String shareSay)
    {
        // A random UUID with dashes removed, in upper case, gives one group id for the whole run.
        pid = fetchApplication().fetchUUID().toString().replaceAll("-", "").toString().toUpperCase();

        Map<String, String> params = Global.fetchWebServiceMap(fetchApplication());
        params.put("authCode", fetchApplication().getLoginInfoEntity().getAuthCode());
        params.put("uid", fetchApplication().getLoginInfoEntity().getUid());
        params.put("sid", fetchApplication().getLoginInfoEntity().getSid());
        params.put("pwid", pid);
        params.put("cid", cid);
        params.put("shareStatus", "1");
        params.put("shareWord", Global.string2Json(shareSay));
        // Target: classes only, public square only, or both
        if (cid.length() > 0 && !isOpen)
        {
            params.put("shareWhere", "student");
        }
        if (cid.length() == 0 && isOpen)
        {
            params.put("shareWhere", "square");
        }
        if (cid.length() > 0 && isOpen)
        {
            params.put("shareWhere", "all");
        }

        for (final String key : chooseGridViewAdapter.getListPosition())
        {
            final PhotoWallDetailEntity photoWallDetailEntity = photoWallDetailEntities
                    .get(Integer.parseInt(key));

            params.put("fileOriginOnLocal", photoWallDetailEntity.getFileOriginOnLocal());
            params.put("contentType", photoWallDetailEntity.getContentType() + "");
            params.put("shootingDateTime", photoWallDetailEntity.getShootingDateTime());
            // The local path is both the key and the value of the single file entry for this
            // request.
            Map<String, String> filePath = new HashMap<String, String>();
            filePath.put(photoWallDetailEntity.getFileOriginOnLocal(),
                    photoWallDetailEntity.getFileOriginOnLocal());
            fetchApplication()
                    .fetchWebAPI()
                    .getPostFile(
                            fetchApplication().InitUrl(
                                    fetchApplication().fetchWebAPI().photoShareNOA), params,
                            filePath, new APIResponse<String>(this)
                    {

                        @Override
                        public void onSuccess(String object)
                        {
                            super.onSuccess(object);

                            // Success is detected by the substring share_success in the response
                            // text.
                            if (object.contains("share_success"))
                            {
                                successCount++;
                                // Writing the new pid moves this row out of the current entry,
                                // because fetchLocalDB selects rows whose pid equals this entry's
                                // id; the upload time is stored as epoch milliseconds.
                                photoWallDetailEntity.setPid(pid);
                                photoWallDetailEntity.setUploadDateTime(new Date().getTime() + "");

                                fetchApplication().fetchDBSQLite()
                                        .updateData("PhotoWallDetail", photoWallDetailEntity.fetchContentValues(), "id=?",
                                                new String[]{photoWallDetailEntity.getId()});

                            }
                        }

                        @Override
                        public void onProgress(int currentSize, int totalSize)
                        {
                            super.onProgress(currentSize, totalSize);
                        }

                        @Override
                        public void onFailure(String strMsg)
                        {
                            super.onFailure(strMsg);
                        }

                        @Override
                        public void onFinish()
                        {
                            super.onFinish();

                            // Wrap up once every selected item has finished, in whatever order they finish
                            boolean last = ++finishCount == chooseGridViewAdapter.getListPosition().size();
                            if (successCount > 0 && last)
                            {
                                // A new group row is created unless the target was the public
                                // square alone; it must run before the selection is cleared, since
                                // createGroup reads the first selected position.
                                if (!(cid.length() == 0 && isOpen))
                                {
                                    createGroup();
                                }
                                // The entry keeps the photos that were not shared. For example, 5
                                // photos with 2 successes leave photoCount 3.
                                myPhotoWallEntity.setPhotoCount(photoWallDetailEntities.size() - successCount);
                                fetchApplication()
                                        .fetchDBSQLite()
                                        .updateData(
                                                "MyPhotoWall",
                                                myPhotoWallEntity.fetchContentValues(),
                                                "id=?",
                                                new String[]{myPhotoWallEntity.getId()});
                                // The selection is cleared before fetchLocalDB, as its positions
                                // no longer match the reloaded list.
                                chooseGridViewAdapter.getListPosition().clear();
                                fetchLocalDB();
                                // When every photo was shared, the now-empty entry is deleted and
                                // the screen closes.
                                if(photoWallDetailEntities.size() == 0){
                                    fetchApplication().fetchDBSQLite()
                                            .deleteById("MyPhotoWall", "id", myPhotoWallEntity.getId());
                                    ChooseDetailActivity.this.finish();
                                }

                                // Otherwise the first remaining photo becomes the entry's cover.
                                if(photoWallDetailEntities.size() > 0){
                                    int contentType = photoWallDetailEntities.get(0).getContentType();
                                    String fileOriginOnLocal = photoWallDetailEntities.get(0).getFileOriginOnLocal();
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("fileOriginOnLocal",fileOriginOnLocal);
                                    contentValues.put("contentType",contentType);
                                    fetchApplication().fetchDBSQLite()
                                            .updateData("MyPhotoWall",contentValues, "id=?",
                                                    new String[]{myPhotoWallEntity.getId()});
                                }

                                ToastMessage.getInstance().showToast(ChooseDetailActivity.this,
                                        "成功分享");
                                successCount=0;
                            }
                            // The sharing state is reset once every upload has finished, whether or
                            // not any succeeded, so the busy dialog closes after an all-failure run
                            // as well.
                            if(last){
                                finishCount = 0;
                                sharingStatus = 0;
                                clearSharing();
                                messageDialog.dismiss();
                            }
                            // True after the last upload's reset above, which brings back the
                            // buttons and the back control hidden when sharing started.
                            if(sharingStatus == 0){
                                choose_del.setVisibility(View.VISIBLE);
                                choose_share.setVisibility(View.VISIBLE);
                                choose_look.setVisibility(View.VISIBLE);
                                titleBar.setTitleBackTextViewLeftVisible(true);
                            }

                            chooseGridViewAdapter.notifyDataSetChanged();
                        }
                    }, new Point(getScreenWidth(), getScreenHeight()));
        }
    }

    /**
     * Inserts the MyPhotoWall row for the group just shared: id is the run's pid and the count is
     * successCount. The cover comes from the first selected position, read from the list before
     * any reload, and the dates are the current day and time.
     */
    private void createGroup()
    {
        MyPhotoWallEntity myPhotoWallEntity = new MyPhotoWallEntity();
        myPhotoWallEntity.setId(pid);
        myPhotoWallEntity.setShareStatus(1);
        myPhotoWallEntity.setPhotoCount(successCount);
        myPhotoWallEntity.setContentType(photoWallDetailEntities.get(
                Integer.parseInt(chooseGridViewAdapter.getListPosition().get(0)))
                .getContentType());
        myPhotoWallEntity.setFileOriginOnLocal(photoWallDetailEntities.get(
                Integer.parseInt(chooseGridViewAdapter.getListPosition().get(0)))
                .getFileOriginOnLocal());
        myPhotoWallEntity.setShareDate(MySimpleDateFormat
                .getNowDateShort("yyyy-MM-dd"));
        myPhotoWallEntity.setShareDateTime(MySimpleDateFormat
                .getNowDateShort("yyyy-MM-dd HH:mm:ss"));
        myPhotoWallEntity.setUid(fetchApplication().getLoginInfoEntity().getUid());

        fetchApplication().fetchDBSQLite().insertData("MyPhotoWall",
                myPhotoWallEntity.fetchContentValues());
    }

    /**
     * Empties and refills the shared list with this entry's rows, so every index stored in the
     * selection refers to this reloaded order. If the JSON parses to null, the list stays empty.
     */
    private void fetchLocalDB()
    {
        photoWallDetailEntities.clear();
        String tableJson = fetchApplication()
                .fetchDBSQLite()
                .getTableJsonData("PhotoWallDetail", null, "pid=?",
                        new String[]{myPhotoWallEntity.getId() + ""}, null, null, null, null);
        List<PhotoWallDetailEntity> detailEntities = new AbstractGson<List<PhotoWallDetailEntity>>(){}.fromJson(tableJson);
        if(detailEntities != null)
        photoWallDetailEntities.addAll(detailEntities);
    }

    /**
     * Splits on any single character of "_-/: " and drops empty tokens. For example, "a-b:c" gives
     * [a, b, c], and "1--2" gives [1, 2].
     */
    public List<String> stringTokenizer(String DATE) {
        List<String> list = new ArrayList<String>();
        String reg = "_-/: ";
        StringTokenizer token = new StringTokenizer(DATE, reg);
        while (token.hasMoreTokens()) {
            list.add(token.nextToken());
        }
        return list;
    }

    /**
     * Writes the given status into isShareing for each selected row, matching rows by id through
     * the current selection's positions.
     */
    public void setSharing(int status)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("isShareing", status);

        for (final String key : chooseGridViewAdapter.getListPosition())
        {
            final PhotoWallDetailEntity photoWallDetailEntity = photoWallDetailEntities
                    .get(Integer.parseInt(key));
            fetchApplication().fetchDBSQLite().updateData("PhotoWallDetail",contentValues,
                    "id=?",
                    new String[]{photoWallDetailEntity.getId()});
        }
    }

    /**
     * Passes no where clause, so isShareing is reset on every row of the table, including rows of
     * other entries.
     */
    public void clearSharing()
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("isShareing", 0);
        fetchApplication().fetchDBSQLite().updateData("PhotoWallDetail",contentValues, null,
                null);
    }

    /**
     * Builds one FileEntity per photo and opens FileManagerActivity at the given position; an
     * empty list opens nothing.
     */
    private void onImageClick(int position,List<PhotoWallDetailEntity> objects,
                              int notDeleted) {
        if (objects.size() == 0)
            return;
        ArrayList<FileEntity> fileEntities = new ArrayList<FileEntity>();
        for (PhotoWallDetailEntity entity : objects) {
            String path = "";
            // Uses the local file when its path is set and the file exists on the device;
            // otherwise the server path, expanded by InitUrl, is used.
            if (!TextUtils.isEmpty(entity.getFileOriginOnLocal())
                    && new File(entity.getFileOriginOnLocal()).exists()) {
                path = entity.getFileOriginOnLocal();
            } else {
                path = myApplication.InitUrl(entity.getFileOriginOnServer());
            }

            FileEntity fileEntity = new FileEntity();
            fileEntity.setPath(path);
            fileEntity.setType(entity.getContentType());
            fileEntities.add(fileEntity);
        }

        Intent intent = new Intent(ChooseDetailActivity.this, FileManagerActivity.class);
        intent.putExtra(Global.ENTITY, fileEntities);
        intent.putExtra("position", position);
        intent.putExtra("NotDeleted", notDeleted);
        startActivity(intent);
    }

}

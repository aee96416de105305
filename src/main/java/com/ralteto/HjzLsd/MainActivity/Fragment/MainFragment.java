/*
 * Shows the logged-in user's own photo wall, grouped by share date, with title-bar buttons that
 * open ChooseActivity and ServiceMessageActivity. fetchMyPhotoWall downloads the user's entries
 * and writes them into the SQLite table MyPhotoWall. fetchLocalDB then rebuilds groupingEntities
 * from that table, and the adapter displays groupingEntities by reference. onResume chooses the
 * source: a "1" stored under the "isShared" flag forces a server load, any existing rows for the
 * uid are shown directly, and otherwise the server is asked. The layout is set in onAttach and the
 * views in onCreate, so both exist before onResume uses them.
 */
package com.ralteto.HjzLsd.MainActivity.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralteto.HjzLsd.ChooseActivity.Activity.ChooseActivity;
import com.ralteto.HjzLsd.Global.BaseFragment.BaseFragment;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.MainActivity.Adapter.MainListViewAdapter;
import com.ralteto.HjzLsd.MainActivity.Entity.GroupingEntity;
import com.ralteto.HjzLsd.MainActivity.Entity.MyPhotoWallEntity;
import com.ralteto.HjzLsd.R;
import com.ralteto.HjzLsd.ServiceMessageActivity.ServiceMessageActivity;
import com.lorsalin.framelibs.CustomControl.CustomListView;
import com.lorsalin.framelibs.CustomControl.CustomListViewPullDownView;
import com.lorsalin.framelibs.CustomControl.CustomMainTitleBarControl;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.lorsalin.framelibs.Global.AbstractClass.AbstractGson;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;
import com.lorsalin.framelibs.Global.SharePreferencesUtils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainFragment extends BaseFragment implements AdapterView.OnItemLongClickListener, View.OnClickListener, CustomListViewPullDownView.OnPullDownListener {

    private LinearLayout chooseIMG;
    private LinearLayout messageIMG;
    private CustomMainTitleBarControl customMainTitleBarControl;
    private CustomListViewPullDownView mainSFPullDown;
    private List<MyPhotoWallEntity> myPhotoWallEntities = new ArrayList<MyPhotoWallEntity>();
    /**
     * Shared with the adapter and rebuilt in place by fetchLocalDB, so it must not be reassigned.
     */
    private List<GroupingEntity> groupingEntities = new ArrayList<GroupingEntity>();
    private List<GroupingEntity> groupingCount = new ArrayList<GroupingEntity>();
    private MainListViewAdapter adapter;
    private CustomListView listView;
    private int page_number=1;
    private int isDoPaging=1;
    private int txbPageSize=15;
    private boolean unRefresh=false;
    private ImageView mblankImage;
    /**
     * Each server load creates and shows a new dialog before calling fetchMyPhotoWall, and
     * onFinish dismisses it.
     */
    private MessageDialog messageDialog;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The content view is set here so that the lookups in InitView, run from onCreate, find
        // their views.
        setContentView(R.layout.main_index_fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the flag has been seen as "1", it triggers a server load and is reset, so later
        // resumes read the database instead.
        if(SharedPreferencesUtils.isContains(getActivity(),"isShared") && SharedPreferencesUtils.getParam(getActivity(),"isShared").equals("1"))
        {
            messageDialog = new MessageDialog(getActivity(), "正在加载..", true);
            messageDialog.show();
            fetchMyPhotoWall(true);
            SharedPreferencesUtils.setParam(getActivity(),"isShared",0); // 0不是真 ，1是真
        }
        else
        {
            // If any stored rows exist for this uid, they are shown without a network request.
            if(fetchApplication().fetchDBSQLite().getTableDataCount("MyPhotoWall","uid='"+fetchApplication().getLoginInfoEntity().getUid()+"'")>0)
            {
                fetchLocalDB();
                mblankImage.setVisibility(View.GONE);
                mainSFPullDown.setVisibility(View.VISIBLE);
            }
           else
            {
                messageDialog = new MessageDialog(getActivity(), "正在加载..", true);
                messageDialog.show();
                fetchMyPhotoWall(true);
            }
        }
        // The school short name is set again on every resume, so the title follows the current
        // login info.
        customMainTitleBarControl.setTitle_bar_tv_text(fetchApplication().getLoginInfoEntity().getSchoolShortName());
        adapter.notifyDataSetChanged();
    }

    private void InitView() {
        customMainTitleBarControl = (CustomMainTitleBarControl) $.findViewById(R.id.mainTitleBar);
        customMainTitleBarControl.setTitle_bar_tv_text(fetchApplication().getLoginInfoEntity().getSchoolShortName());
        chooseIMG = (LinearLayout) $.findViewById(R.id.main_choose_img);
        chooseIMG.setOnClickListener(this);
        chooseIMG.setVisibility(View.VISIBLE);
        messageIMG=(LinearLayout) $.findViewById(R.id.main_messagebox);
        messageIMG.setOnClickListener(this);
        messageIMG.setVisibility(View.VISIBLE);
        mainSFPullDown = (CustomListViewPullDownView) $.findViewById(R.id.mainListView);
        mainSFPullDown.setOnPullDownListener(this);
        listView=mainSFPullDown.getListView();
        // The footer is hidden because onMore does nothing and one request returns the whole wall.
        mainSFPullDown.setHideFooterNoMore();
        mblankImage = (ImageView) $.findViewById(R.id.imageblank);
        mblankImage.setOnClickListener(mBlankImageClickListener);
        adapter = new MainListViewAdapter(getActivity(),groupingEntities,listView,mHandler);
        listView.setAdapter(adapter);
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        return false;
    }


    /**
     * Sends only the uid. When status is true, a successful result replaces the rows in the
     * database and the groups are rebuilt from it. onFinish then decides what is visible.
     */
    private void fetchMyPhotoWall(final boolean status)
    {
        Map<String, String> params = Global.fetchWebServiceMap(fetchApplication());
        params.put("uid",fetchApplication().getLoginInfoEntity().getUid());
        String url = fetchApplication().InitUrl(fetchApplication().fetchWebAPI().myPhotoWall);
        fetchApplication().fetchWebAPI().getGetEntity(url,params,new APIResponse<List<MyPhotoWallEntity>>(getActivity()) {
            @Override
            public void onSuccess(List<MyPhotoWallEntity> myPhotoWallEntities2) {
                super.onSuccess(myPhotoWallEntities2);
                if(status)
                {
                    replaceDatabase(myPhotoWallEntities2);
                    fetchLocalDB();
                }
            }

            @Override
            public void onFailure(String str) {
                // After a failure the groups are empty, so onFinish falls back to checking whether
                // the database still has rows for this uid.
                groupingEntities.clear();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mainSFPullDown.RefreshComplete();
                // With no groups, an empty table shows the blank image and deletes the uid's rows.
                // Otherwise, and whenever groups exist, the list is rebuilt from the database and
                // shown.
                if (groupingEntities.size() == 0) {
                    if(fetchApplication().fetchDBSQLite().getTableDataCount("MyPhotoWall","uid='"+fetchApplication().getLoginInfoEntity().getUid()+"'")<1)
                    {
                        mblankImage.setVisibility(View.VISIBLE);
                        mainSFPullDown.setVisibility(View.GONE);
                        delLocalDB();
                    }
                    else {
                        mblankImage.setVisibility(View.GONE);
                        mainSFPullDown.setVisibility(View.VISIBLE);
                        fetchLocalDB();
                    }
                } else {
                    mblankImage.setVisibility(View.GONE);
                    mainSFPullDown.setVisibility(View.VISIBLE);
                    fetchLocalDB();
                }
                // Every caller creates and shows messageDialog before calling fetchMyPhotoWall, so
                // it is set by the time this runs.
                messageDialog.dismiss();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void delLocalDB()
    {
        fetchApplication().fetchDBSQLite().deleteById("MyPhotoWall","uid",fetchApplication().getLoginInfoEntity().getUid());
    }

    /**
     * The outer query reads this uid's rows, passing "shareDate" in the slot where the inner query
     * passes null, and orders them by shareDate descending. Each row it returns becomes one group,
     * whose photos come from a second query on that date and uid, newest shareDateTime first. For
     * example, rows on two dates with 3 and 2 photos give two groups of 3 and 2, with the later
     * date first.
     */
    private void fetchLocalDB()
    {
        String json = fetchApplication().fetchDBSQLite().getTableJsonData("MyPhotoWall",null, "uid=?",new String[]{fetchApplication().getLoginInfoEntity().getUid()}, "shareDate",null, "shareDate desc",null);
        List<MyPhotoWallEntity> list=new AbstractGson<List<MyPhotoWallEntity>>() {
        }.fromJson(json);
        // Clearing before the loop keeps repeated calls from stacking duplicate groups. A null
        // parse leaves the list empty.
        groupingEntities.clear();
        if (list != null)
        {
            for (MyPhotoWallEntity myPhoto : list)
            {
                GroupingEntity groupingEntity=new GroupingEntity();
                groupingEntity.setShareDate(myPhoto.getShareDate());
                groupingEntity.setShareDateTime(myPhoto.getShareDateTime());
                groupingEntity.setUid(fetchApplication().getLoginInfoEntity().getUid());
                json=fetchApplication().fetchDBSQLite().getTableJsonData("MyPhotoWall",null, "shareDate=? and uid=?", new String[]{myPhoto.getShareDate(),fetchApplication().getLoginInfoEntity().getUid()},null,null, "shareDateTime desc",null);
                List<MyPhotoWallEntity> dayPhotos=new AbstractGson<List<MyPhotoWallEntity>>() {
                }.fromJson(json);
                groupingEntity.setMyPhotoEntities(dayPhotos);
                groupingEntities.add(groupingEntity);
            }
        }
    }

    /**
     * Uses the first entity to build content values for the whole list and inserts them. A null
     * list is skipped.
     */
    private void insertDatabase(List<MyPhotoWallEntity> myPhotoWallEntities) {
        if (myPhotoWallEntities != null) {
            fetchApplication().fetchDBSQLite().insertData("MyPhotoWall", myPhotoWallEntities.get(0).fetchContentValuesAll(myPhotoWallEntities));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent=null;
        switch (v.getId())
        {
            case R.id.main_choose_img:
                intent=new Intent(getActivity(), ChooseActivity.class);
                startActivity(intent);
                ((ApplicationActivity) getActivity()).overridePendingTransitionIn();
                break;
            case R.id.main_messagebox:
                intent=new Intent(getActivity(), ServiceMessageActivity.class);
                startActivity(intent);
                ((ApplicationActivity) getActivity()).overridePendingTransitionIn();
                break;
        }
    }

    private void replaceDatabase(List<MyPhotoWallEntity> myPhotoWallEntities)
    {
        // The null and empty checks come first because get(0) needs an element to build the
        // content values for all entries.
        if(myPhotoWallEntities != null && !myPhotoWallEntities.isEmpty())
        {
            fetchApplication().fetchDBSQLite().replaceData("MyPhotoWall", null, myPhotoWallEntities.get(0).fetchContentValuesAll(myPhotoWallEntities));
        }
    }

    private List<MyPhotoWallEntity> test=new ArrayList<MyPhotoWallEntity>();
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                // Message 999 from the adapter re-reads the database. The blank image is shown
                // only when no rows remain for this uid.
                case 999: fetchLocalDB();
                    if(fetchApplication().fetchDBSQLite().getTableDataCount("MyPhotoWall","uid='"+ fetchApplication().getLoginInfoEntity().getUid()+"'")<1)
                    {
                        mblankImage.setVisibility(View.VISIBLE);
                        mainSFPullDown.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onRefresh() {
        // A pull-down always goes to the server and shows the loading dialog, regardless of what
        // is stored locally.
        messageDialog = new MessageDialog(getActivity(), "正在加载..", true);
        messageDialog.show();
        fetchMyPhotoWall(true);
    }

    @Override
    public void onMore() {

    }


    /**
     * Sends the session id to the delGroupId endpoint. Returned entries are appended to test, and
     * a failure clears test.
     */
    private void fetchDel()
    {
        Map<String,String> params=Global.fetchWebServiceMap(fetchApplication());
        params.put("sid",fetchApplication().getLoginInfoEntity().getSid());
        String url=fetchApplication().InitUrl(fetchApplication().fetchWebAPI().delGroupId);
        fetchApplication().fetchWebAPI().getGetEntity(url,params,new APIResponse<List<MyPhotoWallEntity>>(getActivity()) {
            @Override
            public void onSuccess(List<MyPhotoWallEntity> myPhotoWallEntities) {
                super.onSuccess(myPhotoWallEntities);
                if(myPhotoWallEntities!=null)
                {
                    test.addAll(myPhotoWallEntities);
                }
            }

            @Override
            public void onFailure(String str) {
                test.clear();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Tapping the blank image shows the stored rows if any exist; otherwise it shows the loading
     * dialog and fetches from the server.
     */
    private View.OnClickListener mBlankImageClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(fetchApplication().fetchDBSQLite().getTableDataCount("MyPhotoWall","uid='"+ fetchApplication().getLoginInfoEntity().getUid()+"'")>0)
            {
                fetchLocalDB();
                mblankImage.setVisibility(View.GONE);
                mainSFPullDown.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
            else {
                messageDialog = new MessageDialog(getActivity(), "正在加载..", true);
                messageDialog.show();
                fetchMyPhotoWall(true);
                customMainTitleBarControl.setTitle_bar_tv_text(fetchApplication().getLoginInfoEntity().getSchoolShortName());
                adapter.notifyDataSetChanged();
            }
        }
    };
}

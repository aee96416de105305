/*
 * Shows a paged list of GcEntity items under a title bar whose edit icon opens ReleaseAcitivity.
 * On each resume it first shows the list cached as JSON in shared preferences, then requests page
 * 1 again. Pull-down and "more" gestures call back into onRefresh and onMore, and both go through
 * loading. Server results are merged into gcEntities, which the adapter holds by reference, and
 * the merged list is written back to the cache. onCreate has to build the views and adapter before
 * onResume runs, because LoadLocalData and the response callbacks use them.
 */
package com.ralteto.HjzLsd.MainActivity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.ralteto.HjzLsd.Entity.GcEntity;
import com.ralteto.HjzLsd.Global.BaseFragment.BaseTitleBarFragment;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.LaunchActivity.ReleaseAcitivity;
import com.ralteto.HjzLsd.MainActivity.Adapter.GcFramentAdapter;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.CustomListView;
import com.lorsalin.framelibs.CustomControl.CustomListViewPullDownView;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.lorsalin.framelibs.Global.AbstractClass.AbstractGson;
import com.lorsalin.framelibs.Global.SharePreferencesUtils.SharedPreferencesUtils;
import com.lorsalin.framelibs.Global.Sqlite.BaseDBSQLite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GCFragment extends BaseTitleBarFragment implements CustomListViewPullDownView.OnPullDownListener {

    private CustomListViewPullDownView m_LvShow;
    private CustomListView m_customListView;
    private GcFramentAdapter m_Adapter;
    private ImageView m_Imedit;
    private ImageView mblankImage;
    /**
     * Next page to request. It is reset to 1 by onRefresh, recomputed by onMore, and incremented
     * after each successful response.
     */
    private int m_pagenum = 1;
    private int m_isDoPaging = 1;
    /**
     * Default page size, and also the minimum size onRefresh will request.
     */
    private int m_txbSize = 10;
    private MessageDialog messageDialog;
    /**
     * The same instance is passed to the adapter, so it is only cleared and appended to and never
     * reassigned; otherwise the adapter would keep showing a stale list.
     */
    private List<GcEntity> gcEntities = new ArrayList<GcEntity>();
    /**
     * Passed to the adapter. Message 888 makes the fragment run a full refresh.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 888: {
                    onRefresh();
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Tapping the blank image re-shows the cached list rather than contacting the server.
     */
    private View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LoadLocalData();
        }
    };
    private View.OnClickListener OnClickListenerEdit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent it = new Intent(getActivity(), ReleaseAcitivity.class);
            startActivity(it);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.main_gc_fragment);
        InitTitleBar();
        InitView();
    }

    @Override
    public void onResume() {
        super.onResume();
        LoadLocalData();
        onRefresh();
    }

    /**
     * Shows the shared-preferences cache. When the "gcEntities" key is absent, it starts a page-1
     * load instead. A stored empty string leaves the list untouched.
     */
    private void LoadLocalData() {
        List<GcEntity> cachedEntities = null;
        if (SharedPreferencesUtils.isContains(getActivity(),"gcEntities")) {
            String json = SharedPreferencesUtils.getParam(getActivity(),"gcEntities");
            if(!"".equals(json))
            {
                cachedEntities = new AbstractGson<List<GcEntity>>() {
                }.fromJson(json);
            }
        }
        else
        {
            m_pagenum=1;
            loading(m_pagenum, m_txbSize, true);
        }
        // The in-memory list is replaced only when cached JSON parsed to a list, and then shown
        // (the blank image when it is empty). Otherwise the current items stay.
        if (cachedEntities != null) {
            gcEntities.clear();
            RefreshListView(cachedEntities);
            mblankImage.setVisibility(gcEntities.size() == 0 ? View.VISIBLE : View.GONE);
            m_LvShow.setVisibility(gcEntities.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    private void InitView() {
        mblankImage = (ImageView) $.findViewById(R.id.gcimageblank);
        mblankImage.setOnClickListener(refreshListener);
        m_LvShow = (CustomListViewPullDownView) $.findViewById(R.id.gc_Listview);
        m_LvShow.setOnPullDownListener(this);
        m_customListView = m_LvShow.getListView();
        LoadData();
    }

    private void LoadData() {
        // The adapter gets gcEntities itself, so every later clear or addAll is visible to it
        // after notifyDataSetChanged.
        m_Adapter = new GcFramentAdapter(this, gcEntities, m_customListView, mHandler);
        m_customListView.setAdapter(m_Adapter);
        m_LvShow.setHideFooter(m_LvShow);
    }

    private void InitTitleBar() {
        titleBar.setTitleBackTextViewText("展览墙");
        titleBar.setTitleBackTextViewLeftVisible(false);
        m_Imedit = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.gc_edit, null);
        m_Imedit.setOnClickListener(OnClickListenerEdit);
        titleBar.addRightGroupView(m_Imedit);
    }

    @Override
    public void onRefresh() {
        // Reloads everything currently shown as one page-1 request, so a refresh does not drop
        // pages loaded by scrolling. For example, 23 items request page 1 of size 23, while 4
        // items are raised to the minimum of 10.
        int size = gcEntities.size();
        m_pagenum = 1;
        if (size < m_txbSize) {
            size = m_txbSize;
        }
        loading(m_pagenum, size, true);
    }

    @Override
    public void onMore() {
        // The page number comes from Global.getPageNum, based on the item count and the size of
        // 10. It is then requested with the normal page size and appended.
        m_pagenum = Global.getInstance().getPageNum(gcEntities.size(), m_txbSize);
        loading(m_pagenum, m_txbSize, false);
    }

    String url = "http://172.16.1.1:8723/api/photoWall/default.html";

    /**
     * status true means a refresh that replaces the list and ends the pull-down indicator; false
     * means an append that ends the "more" indicator.
     */
    private void loading(int pageNumber, int pageSize, final boolean status) {
        BaseDBSQLite dbSQLite = fetchApplication().fetchDBSQLite();
        // A request is sent only when this user has no PhotoWallDetail rows. If any row exists,
        // nothing is requested and the pull-down or "more" indicator is ended here.
        if (fetchApplication().getLoginInfoEntity() == null || dbSQLite.getTableDataCount("PhotoWallDetail", "uid='"+fetchApplication().getLoginInfoEntity().getUid()+"'") <= 0) {
            Map<String, String> map = Global.fetchWebServiceMap(fetchApplication());
            if (fetchApplication().getLoginInfoEntity() != null) {
                map.put("uid", fetchApplication().getLoginInfoEntity().getUid());
                map.put("sid", fetchApplication().getLoginInfoEntity().getSid());
                map.put("page_number", "" + pageNumber);
                map.put("isDoPaging", "" + m_isDoPaging);
                map.put("txbPageSize", "" + pageSize);
                fetchApplication().fetchWebAPI().getGetEntity(fetchApplication().InitUrl(fetchApplication().fetchWebAPI().gcContent), map, new APIResponse<List<GcEntity>>(getActivity()) {
                    @Override
                    public void onSuccess(List<GcEntity> gcEntity) {
                        super.onSuccess(gcEntity);
                        // Clearing before the append makes a refresh replace the items instead of
                        // duplicating them.
                        if (m_pagenum == 1 || status) {
                            gcEntities.clear();
                        }
                        RefreshListView(gcEntity);
                        // The merged list is stored after appending, so the cache always holds
                        // every item shown. LoadLocalData reads it back on the next resume.
                        SharedPreferencesUtils.setParam(getActivity(),"gcEntities", gcEntities);
                        // After a refresh that requests page 1, this leaves m_pagenum at 2.
                        m_pagenum++;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends whichever indicator started this call, as chosen by status.
                        if (status) {
                            m_LvShow.RefreshComplete();
                        } else {
                            m_LvShow.notifyDidMore();
                        }
                        // Toggles between the blank image and the list after every finished
                        // request.
                        if (gcEntities.size() == 0) {
                            mblankImage.setVisibility(View.VISIBLE);
                            m_LvShow.setVisibility(View.GONE);
                        } else {
                            mblankImage.setVisibility(View.GONE);
                            m_LvShow.setVisibility(View.VISIBLE);
                        }
                        m_Adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String str) {
                        // Only a page-1 failure whose message contains "false" empties the list.
                        // Other failures keep the items already shown.
                        if(m_pagenum==1)
                        {
                            if(str.contains("false")) {
                                gcEntities.clear();
                                RefreshListView(gcEntities);
                            }
                        }
                    }
                });
            }
        } else if (status) {
            m_LvShow.RefreshComplete();
        } else {
            m_LvShow.notifyDidMore();
        }
    }

    /**
     * Writes only the first entity's content values into gcContentData through replaceData. A null
     * list skips the write but still notifies the adapter.
     */
    private void insertDataBase(List<GcEntity> dataGcentity) {
        if (dataGcentity != null) {
            Global.playLog(dataGcentity.get(0).fetchContentValues().toString()+"实体类里面数据");
            fetchApplication().fetchDBSQLite().replaceData("gcContentData", null, dataGcentity.get(0).fetchContentValues());
        }
        m_Adapter.notifyDataSetChanged();
    }

    /**
     * Appends to the shared list without clearing it, so callers clear it first when they want a
     * replacement. A null argument only notifies the adapter.
     */
    private void RefreshListView(List<GcEntity> gcEntities1) {
        if (gcEntities1 != null) {
            gcEntities.addAll(gcEntities1);
        }
        m_Adapter.notifyDataSetChanged();
    }


}

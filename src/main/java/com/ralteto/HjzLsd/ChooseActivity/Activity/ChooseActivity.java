/*
 * Builds a screen listing the logged-in user's photo-wall rows whose shareStatus is "0", split
 * into one group per share date. fetchLocalDB first queries the MyPhotoWall table for the distinct
 * share dates, newest first. It then runs a second query per date to collect that day's rows,
 * newest time first. The results fill the groupingEntities list that ChooseListViewAdapter reads.
 * The load runs on create and again on every resume, and swaps between the list and a blank
 * placeholder image.
 */
package com.ralteto.HjzLsd.ChooseActivity.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralteto.HjzLsd.ChooseActivity.ChooseListViewAdapter.ChooseListViewAdapter;
import com.ralteto.HjzLsd.Global.BaseActivity.BaseTitleBarActivity;
import com.ralteto.HjzLsd.MainActivity.Entity.GroupingEntity;
import com.ralteto.HjzLsd.MainActivity.Entity.MyPhotoWallEntity;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.Global.AbstractClass.AbstractGson;
import com.lorsalin.framelibs.Global.Sqlite.BaseDBSQLite;

import java.util.ArrayList;
import java.util.List;

public class ChooseActivity extends BaseTitleBarActivity{
    private List<GroupingEntity> groupingEntities = new ArrayList<>();
    private ChooseListViewAdapter chooseListViewAdapter;
    private ListView listView;
    private ImageView mBlankImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views by id.
        setContentViewFun(R.layout.choose_layout);
        initView();
        iniTitleBar();
        fetchLocalDB();
    }

    @Override
    protected void onResume() {
        // 调用次初始化 完成数据后状态
        super.onResume();
        fetchLocalDB();
        // Reloading on each resume makes the list follow the table's current contents when the
        // user comes back to this screen.
        chooseListViewAdapter.notifyDataSetChanged();
    }

    public void initView(){
        mBlankImage = (ImageView) $.findViewById(R.id.chimageblank);
        listView = (ListView) $.findViewById(R.id.choose_listview);
        // initView must run before fetchLocalDB, which touches listView, mBlankImage and the
        // adapter.
        chooseListViewAdapter = new ChooseListViewAdapter(this,groupingEntities,listView);
        listView.setAdapter(chooseListViewAdapter);
    }

    public void iniTitleBar(){
        titleBar.setTitleBackTextViewText("选择");
        titleBar.setTitleBackTextViewLeftVisible(true);
    }

    // Loads unshared photos of the current user, grouped by share date
    private void fetchLocalDB(){
        // Both the date query and the per-date queries read this table.
        String tableName = "MyPhotoWall";
        List<MyPhotoWallEntity> myPhotoWallEntities ;
        List<MyPhotoWallEntity> dayPhotoWallEntities ;
        BaseDBSQLite dbsqLite = fetchApplication().fetchDBSQLite();
        // The uid and "0" fill the two placeholders in order; shareDate is passed as the grouping
        // column and as a descending sort, so each date comes back once.
        String jsonData = dbsqLite.getTableJsonData(tableName, null,
                "uid=? and shareStatus=?",new String[]{fetchApplication().getLoginInfoEntity().getUid(),"0"}
                , "shareDate", null,"shareDate desc",null);
        // The anonymous subclass fixes the List<MyPhotoWallEntity> type argument in a class
        // declaration.
        myPhotoWallEntities = new AbstractGson<List<MyPhotoWallEntity>>() {
        }.fromJson(jsonData);
        // The same list instance was handed to the adapter in initView, so it is cleared and
        // refilled in place rather than replaced; a new list would leave the adapter showing stale
        // rows.
        groupingEntities.clear();
        // Only a null result shows the blank image; a non-null empty list keeps the ListView
        // visible with zero groups.
        if (null!=myPhotoWallEntities){
            listView.setVisibility(View.VISIBLE);
            mBlankImage.setVisibility(View.GONE);
            for (MyPhotoWallEntity myPhotoWallEntity:myPhotoWallEntities){
                GroupingEntity groupingEntity = new GroupingEntity();
                groupingEntity.setShareDate(myPhotoWallEntity.getShareDate());
                groupingEntity.setShareDateTime(myPhotoWallEntity.getShareDateTime());
                // Each date needs one more query, so three distinct dates mean four queries in
                // total.
                String jsonDataGroup =fetchApplication().fetchDBSQLite().getTableJsonData(tableName,null
                        ,"uid=? and shareDate=? and shareStatus=?"
                        ,new String[]{fetchApplication().getLoginInfoEntity().getUid(),myPhotoWallEntity.getShareDate(),"0"},null,null
                        ,"shareDateTime desc",null);
                dayPhotoWallEntities = new AbstractGson<List<MyPhotoWallEntity>>() {
                }.fromJson(jsonDataGroup);
                groupingEntity.setMyPhotoEntities(dayPhotoWallEntities);
                groupingEntities.add(groupingEntity);
            }
        }else {
            listView.setVisibility(View.GONE);
            mBlankImage.setVisibility(View.VISIBLE);
        }
        // The adapter reads groupingEntities directly, so it must be told the contents changed.
        chooseListViewAdapter.notifyDataSetChanged();
    }
}

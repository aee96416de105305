/*
 * Builds the "me" tab: a header with school name, user name and avatar, and a menu list loaded
 * from the server. onCreate wires the views and starts fetchMenu, whose reply is appended into
 * mMyEntity, the same list the adapter reads, so one notifyDataSetChanged shows it. Each onResume
 * re-requests the account record, and once it arrives SetImage draws the avatar from its photo
 * path. Tapping a row dispatches on the row's model code: "1.1" opens the profile screen, "1.2"
 * opens the management page in a web view, and other codes do nothing.
 */
package com.ralteto.HjzLsd.MainActivity.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralteto.HjzLsd.Global.BaseFragment.BaseTitleBarFragment;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.R;
import com.ralteto.HjzLsd.SelfCenterActivity.Activity.NoTitleWebView;
import com.ralteto.HjzLsd.SelfCenterActivity.Activity.SelfCenterActivity;
import com.ralteto.HjzLsd.SelfCenterActivity.Entity.SelfInfoEntity;
import com.ralteto.HjzLsd.SelfCenterActivity.Entity.myEntity;
import com.lorsalin.framelibs.CustomControl.RoundImageView;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.Global.Other.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyActivityFragment extends BaseTitleBarFragment implements AdapterView.OnItemClickListener {
    /**
     * 个人信息头像
     */
    private RoundImageView ivmyselfInfoPhoto;
    /**
     * Menu list whose rows come from mMyEntity through adapter; taps are handled by this
     * fragment's onItemClick.
     */
    private ListView mlvMyCenterListView;
    private SelfCenterAdapter adapter;
    private SelfInfoEntity mselfInfoEntity;
    private String[] names = {"个人中心", "管理功能"};
    /**
     * Row icons are picked by row position, not by model code, so the first menu row always gets
     * the first drawable; a menu with more than six rows would index past this array in getView.
     */
    private int[] icons = {R.drawable.myinfo, R.drawable.mymessage, R.drawable.changpas, R.drawable.aboutteacher, R.drawable.softshare, R.drawable.refresh};
    private TextView mtvSchoolName, mtvUserName;
    /**
     * The adapter holds this same instance, so items appended here by RefreshListView show up
     * after notifyDataSetChanged without building a new adapter.
     */
    private List<myEntity> mMyEntity = new ArrayList<myEntity>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are looked up before use, and the adapter is attached while the list is still
        // empty; fetchMenu's reply fills it later through RefreshListView. Header texts are read
        // from Global once here and are not set again on resume.
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.myactivity);
        titleBar.setTitleBackTextViewText("我");
        titleBar.setTitleBackTextViewLeftVisible(false);
        mlvMyCenterListView = (ListView) $.findViewById(R.id.myListview);
        ivmyselfInfoPhoto = (RoundImageView) $.findViewById(R.id.myselfInfoPhoto);
        mtvSchoolName = (TextView) $.findViewById(R.id.schoolName);
        mtvSchoolName.setText(Global.schoolName);
        mtvUserName = (TextView) $.findViewById(R.id.UserName);
        mtvUserName.setText(Global.userName);
        fetchMenu();
        adapter = new SelfCenterAdapter(mMyEntity);
        mlvMyCenterListView.setAdapter(adapter);
        mlvMyCenterListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        // The account record is fetched again on every resume, so the avatar follows the server's
        // current photo each time the tab is shown.
        super.onResume();
        fetchSelfInfo();
    }

    /**
     * Must only run after mselfInfoEntity is set, which happens in the fetchSelfInfo success callback;
     * called earlier it throws NullPointerException.
     */
    private void SetImage() {
        // An empty photo path leaves the current avatar untouched; a non-empty path is first
        // turned into a full URL by InitUrl.
        if (!Global.getInstance().isEmpty(mselfInfoEntity.getPhoto())) {
            String strphoto = fetchApplication().InitUrl(mselfInfoEntity.getPhoto());
            // A thumbnail decoded at the view's getPoint() x and y is shown at once if decoding
            // succeeds; the same URL is then handed to setImageUrl either way.
            Bitmap btmp = BitmapUtils.getInstance().decodeThumbBitmap(strphoto, ivmyselfInfoPhoto.getPoint().x, ivmyselfInfoPhoto.getPoint().y);
            if (btmp != null) {
                ivmyselfInfoPhoto.setImageBitmap(btmp);
            }
            ivmyselfInfoPhoto.setImageUrl(strphoto);
        }
    }

    private void fetchSelfInfo() {
        // With no login info no request is sent and the avatar stays as it was.
        if (fetchApplication().getLoginInfoEntity() != null) {
            Map<String, String> params = Global.fetchWebServiceMap(fetchApplication());
            params.put("uid", fetchApplication().getLoginInfoEntity().getUid());
            fetchApplication().fetchWebAPI().getGetEntity(fetchApplication().InitUrl("/api/account/"), params,
                    new APIResponse<SelfInfoEntity>(getActivity()) {
                        @Override
                        public void onSuccess(SelfInfoEntity res) {
                            super.onSuccess(res);
                            // Stored before SetImage runs, because SetImage reads this field.
                            mselfInfoEntity = res;
                            if (!Global.getInstance().isEmpty(mselfInfoEntity.getPhoto())) {
                                if (!mselfInfoEntity.getPhoto().contains("http://")) {

                                }
                            }
                            SetImage();

                        }

                        @Override
                        public void onFailure(String error) {
                            super.onFailure(error);

                        }
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatch uses the model code of the tapped row; position indexes mMyEntity directly
        // because the adapter shows that list in order.
        TextView mTextView = (TextView) view.findViewById(R.id.selfCenterTextView);
        if (mMyEntity.get(position).getModel().equals("1.1")) {
            startActivity(new Intent(getActivity(), SelfCenterActivity.class));
        } else if (mMyEntity.get(position).getModel().equals("1.2")) {
            // The management page is opened in NoTitleWebView, with the full address passed as the
            // "URL" extra.
            Intent intent = new Intent();
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("uid", fetchApplication().getLoginInfoEntity().getUid());
            parameters.put("sid", fetchApplication().getLoginInfoEntity().getSid());
            // uid and sid go into the page URL as query values; the parameters map above is filled
            // but not sent.
            intent.putExtra("URL", fetchApplication().InitUrl("/modules/manage/default.html?uid=")
                    + fetchApplication().getLoginInfoEntity().getUid() + "&sid=" + fetchApplication().getLoginInfoEntity().getSid());
            intent.setClass(getActivity(), NoTitleWebView.class);
            startActivity(intent);
        }
    }

    /**
     * Needs a logged-in user: unlike fetchSelfInfo it does not check getLoginInfoEntity() for null.
     */
    private void fetchMenu() {
        // A plain map, unlike fetchSelfInfo which starts from Global.fetchWebServiceMap, so only
        // uid is sent.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", fetchApplication().getLoginInfoEntity().getUid());
        fetchApplication().fetchWebAPI().getGetEntity(fetchApplication().InitUrl(fetchApplication().fetchWebAPI().myfunction), params, new APIResponse<List<myEntity>>(getActivity()) {

            @Override
            public void onSuccess(List<myEntity> res) {
                super.onSuccess(res);
                // Null replies are allowed here; RefreshListView skips adding them but still
                // notifies the adapter.
                RefreshListView(res);
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * Adapter over the fragment's menu list; onItemClick reads mMyEntity itself and does not go
     * through getItem or getItemId.
     */
    private class SelfCenterAdapter extends BaseAdapter {

        private final List<myEntity> entities;

        public SelfCenterAdapter(List<myEntity> entities) {
            this.entities = entities;
        }

        @Override
        public int getCount() {
            return entities.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses a holder kept in the row's tag: a new row inflates self_center_item and stores
            // the holder, while a recycled row reads it back, so findViewById runs once per row
            // view.
            myEntity entity = entities.get(position);
            ListViewItem mListViewItem = null;
            if (convertView == null) {
                mListViewItem = new ListViewItem();
                ActionActivity action = new ActionActivity(getActivity(), R.layout.self_center_item, null);
                convertView = action.getView();
                mListViewItem.mSelfCenterTextView = (TextView) action.findViewById(R.id.selfCenterTextView);
                convertView.setTag(mListViewItem);
            } else {
                mListViewItem = (ListViewItem) convertView.getTag();
            }
            // Each model code from "1.1" to "1.6" sets the row title the same way; any other code
            // keeps the text from the layout or from the row this view showed before.
            if (entity.getModel().equals("1.1")) {
                mListViewItem.mSelfCenterTextView.setText(entity.getTitle());
            } else if (entity.getModel().equals("1.2")) {
                mListViewItem.mSelfCenterTextView.setText(entity.getTitle());
            } else if (entity.getModel().equals("1.3")) {
                mListViewItem.mSelfCenterTextView.setText(entity.getTitle());
            } else if (entity.getModel().equals("1.4")) {
                mListViewItem.mSelfCenterTextView.setText(entity.getTitle());
            } else if (entity.getModel().equals("1.5")) {
                mListViewItem.mSelfCenterTextView.setText(entity.getTitle());
            } else if (entity.getModel().equals("1.6")) {
                mListViewItem.mSelfCenterTextView.setText(entity.getTitle());
            }
            // Left icon is chosen by position and the right arrow is fixed; for example row 2 gets
            // icons[2], the changpas drawable.
            mListViewItem.mSelfCenterTextView.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, R.drawable.icon_guide_right, 0);

            return convertView;
        }


        private class ListViewItem {

            private TextView mSelfCenterTextView;
        }
    }

    private void RefreshListView(List<myEntity> entity) {
        // Appends without clearing; fetchMenu runs only from onCreate, so a new fragment fills its
        // empty list once.
        if (entity != null) {
            mMyEntity.addAll(entity);
        }
        adapter.notifyDataSetChanged();
    }
}

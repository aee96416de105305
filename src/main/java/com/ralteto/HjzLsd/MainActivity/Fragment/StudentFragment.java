/*
 * Student list tab: a pull-down list of children filtered by a class spinner, with a title-bar
 * toggle between the class filter and a name search box. Class entries come from the server or a
 * saved copy and get a placeholder at index 0. Only after the first successful class fetch does a
 * spinner selection trigger a reload. Every list request goes through loading, which on success
 * appends to childlist, saves it to shared preferences and advances page_number; on failure
 * without network the saved copy is shown instead. The status flag decides whether the list is
 * replaced (refresh, new search) or extended (load more), and which pull-down completion is
 * signalled.
 */
package com.ralteto.HjzLsd.MainActivity.Fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ralteto.HjzLsd.Global.BaseFragment.BaseTitleBarFragment;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.MainActivity.Adapter.StudentAdapter;
import com.ralteto.HjzLsd.MainActivity.Entity.ChildEntity;
import com.ralteto.HjzLsd.MainActivity.Entity.ClassSearchEntity;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.CustomListView;
import com.lorsalin.framelibs.CustomControl.CustomListViewPullDownView;
import com.lorsalin.framelibs.CustomControl.CustomSearch;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.lorsalin.framelibs.Global.AbstractClass.AbstractGson;
import com.lorsalin.framelibs.Global.SharePreferencesUtils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentFragment extends BaseTitleBarFragment implements CustomListViewPullDownView.OnPullDownListener, AdapterView.OnItemSelectedListener {
    /**
     * 班级列表
     */
    private Spinner classSearchSpin;
    /**
     * 班级数据是否已加载
     */
    private boolean firstBind;
    private ArrayAdapter classSearchAdapter;
    private List<ClassSearchEntity> classSearchEntities = new ArrayList<ClassSearchEntity>();
    /**
     * Index into classSearchEntities whose classid loadingChild sends; after a class fetch, index
     * 0 is the placeholder row added by addSelectClassEntry.
     */
    private int classPosition = 0;

    private List<ChildEntity> childlist = new ArrayList<ChildEntity>();
    /**
     * Next page to request, counted from 1; it is reset to 1 before each full reload and increased
     * by one after each accepted reply.
     */
    private int page_number = 1;
    private int txbPageSize = 15;
    /**
     * Sent unchanged with every list and search request; nothing in this class changes it from 1.
     */
    private int isDoPaging = 1;
    /**
     * 0 means the class filter bar (mlinLayout) is shown and 1 means the search box is shown; both
     * toggle listeners and onPause switch the views along with it.
     */
    private int searchState = 0;
    private StudentAdapter studentAdapter;
    private LinearLayout mlinLayout;
    private ImageView mstuImage;
    private CustomSearch studentSearch;
    private EditText mInput;
    private ImageView seek;
    private Button mSubmit;
    private CustomListViewPullDownView mainSFPullDown;
    private CustomListView customListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.main_student_fragment);
        // fetchClassName is started before InitView; its callbacks use classSearchAdapter, which
        // InitView creates.
        fetchClassName();
        InitView();
        InitTitleBar();
    }

    private void InitView() {
        mstuImage = (ImageView) $.findViewById(R.id.stuimageblank);
        mstuImage.setOnClickListener(stuImageListener);
        mainSFPullDown = (CustomListViewPullDownView) $.findViewById(R.id.mainSFPullDown);
        mainSFPullDown.setOnPullDownListener(this);
        mainSFPullDown.setShowHeader();
        customListView = mainSFPullDown.getListView();
        // Both adapters wrap childlist and classSearchEntities themselves, so the fetch callbacks
        // change those lists in place and then only notify.
        studentAdapter = new StudentAdapter(this, childlist, customListView);
        customListView.setAdapter(studentAdapter);
        customListView.setBackgroundColor(getResources().getColor(R.color.white));
        classSearchSpin = (Spinner) $.findViewById(R.id.student_classscreen);
        classSearchAdapter = new ArrayAdapter<ClassSearchEntity>(getActivity(), R.layout.textview_spinner, classSearchEntities);
        classSearchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classSearchSpin.setAdapter(classSearchAdapter);
        mainSFPullDown.setHideFooter(mainSFPullDown);
        classSearchSpin.setOnItemSelectedListener(this);
        mlinLayout = (LinearLayout) $.findViewById(R.id.Linearlayout);
        studentSearch = (CustomSearch) $.findViewById(R.id.student_search);
        mInput = (EditText) $.findViewById(R.id.searchET);
        mSubmit = (Button) $.findViewById(R.id.searchCommit);
        mInput.setHint("请输入学生姓名");
        mSubmit.setText("取消");
        mSubmit.setOnClickListener(submitListener);
        // Each text change restarts the search at page 1 and replaces the list (status true);
        // replies for older text are dropped in loading.
        textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                page_number = 1;
                searchFun(page_number, txbPageSize, s.toString(), true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        studentSearch.addTextChangedListener(textWatcher);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the tab returns to the class filter view, empties the search text and sets the
        // spinner back to row 0.
        searchState = 0;
        mlinLayout.setVisibility(View.VISIBLE);
        studentSearch.setVisibility(View.GONE);
        mInput.setText("");
        classSearchSpin.setSelection(0, true);
    }

    /**
     * 本地读取班级数据
     */
    private void LoadClassData() {
        // The saved JSON was written after the placeholder was inserted, so restoring it keeps the
        // placeholder at index 0 without adding another; firstBind is not set here.
        if (SharedPreferencesUtils.isContains(getActivity(), "classSearchEntities")) {
            String json = SharedPreferencesUtils.getParam(getActivity(), "classSearchEntities");
            List<ClassSearchEntity> entity = new AbstractGson<List<ClassSearchEntity>>() {
            }.fromJson(json);
            classSearchEntities.clear();
            classSearchEntities.addAll(entity);
        }

    }

    private void LoadChildsData() {
        // Restores the last list saved by RefreshListView; with no saved entry, childlist is left
        // unchanged.
        if (SharedPreferencesUtils.isContains(getActivity(), "childlist")) {
            String json = SharedPreferencesUtils.getParam(getActivity(), "childlist");
            List<ChildEntity> entity = new AbstractGson<List<ChildEntity>>() {
            }.fromJson(json);
            childlist.clear();
            childlist.addAll(entity);
        }
    }

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same toggle as the title-bar search icon, except that closing here also empties the
            // search text.
            if (searchState == 0) {
                searchState = 1;
                mlinLayout.setVisibility(View.GONE);
                studentSearch.setVisibility(View.VISIBLE);
            } else {
                searchState = 0;
                mlinLayout.setVisibility(View.VISIBLE);
                studentSearch.setVisibility(View.GONE);
                mInput.setText("");
            }
        }
    };
    /**
     * 文字输入监听
     */
    private TextWatcher textWatcher;
    private View.OnClickListener stuImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reloads as many rows as are shown now in one page so the visible range is kept, e.g.
            // 30 rows loaded gives one request of 30; never fewer than one page.
            int size = Math.max(childlist.size(), txbPageSize);
            page_number = 1;
            // The class list is fetched again too, and the students are reloaded as page 1,
            // replacing the current rows.
            fetchClassName();
            loadingChild(page_number, size, true);
            Global.playLog("我来了onc");
        }
    };

    private void InitTitleBar() {
        titleBar.setTitleBackTextViewText("学生列表");
        titleBar.setTitleBackTextViewLeftVisible(false);
        // The search icon is inflated from its own layout and placed in the title bar's right
        // group; it toggles the same views as submitListener but does not clear the input.
        seek = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.seekimageview, null);
        seek.setOnClickListener(seekOnClickListener);
        titleBar.addRightGroupView(seek);
    }

    private View.OnClickListener seekOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (searchState == 0) {
                searchState = 1;
                mlinLayout.setVisibility(View.GONE);
                studentSearch.setVisibility(View.VISIBLE);
            } else {
                searchState = 0;
                mlinLayout.setVisibility(View.VISIBLE);
                studentSearch.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onRefresh() {
        // Same size rule as the empty-image tap: 8 rows loaded gives a request of 15, and 40 rows
        // gives one of 40, always as page 1 replacing the list.
        int size = childlist.size();
        page_number = 1;
        if (size < txbPageSize) {
            size = txbPageSize;
        }
        loadingChild(page_number, size, true);
    }

    @Override
    public void onMore() {
        // Page to ask for next is worked out from rows already loaded and the page size; while a
        // name is searched it is the search's next page.
        page_number = Global.getInstance().getPageNum(childlist.size(), txbPageSize);
        // Non-empty search text asks for more results for that name; otherwise it asks for more
        // students of the selected class.
        if (mInput.getText().length() > 0) {
            searchFun(page_number, txbPageSize, mInput.getText().toString(), false);
        } else {
            loadingChild(page_number, txbPageSize, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the first page for the current class and replaces the list; onPause
        // has already cleared any search text.
        page_number = 1;
        loadingChild(page_number, txbPageSize, true);

    }

    private void loadingChild(int page_number, int txbPageSize, final boolean status) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", fetchApplication().getLoginInfoEntity().getUid());
        // A class id is sent only once class entries exist; with none, the request carries just
        // uid and the paging values.
        if (classSearchEntities.size() > 0) {
            params.put("classid", classSearchEntities.get(classPosition).getClassid());
        }
        params.put("page_number", page_number + "");
        params.put("txbPageSize", txbPageSize + "");
        params.put("isDoPaging", isDoPaging + "");
        loading(params, status);
    }

    private void searchFun(int page_number, int txbPageSize, String key, boolean status) {

        // A name search sends no classid, so the spinner does not limit it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", fetchApplication().getLoginInfoEntity().getUid());
        params.put("key", key);
        params.put("page_number", page_number + "");
        params.put("txbPageSize", txbPageSize + "");
        params.put("isDoPaging", isDoPaging + "");
        loading(params, status);

    }

    private void loading(Map<String, String> params, final boolean status) {
        // params is captured by the callbacks, so onSuccess can tell a search reply, which has a
        // "key", from a class reply.
        fetchApplication().fetchWebAPI().getGetEntity(fetchApplication().InitUrl(fetchApplication().fetchWebAPI().studentDefault), params,
                new APIResponse<List<ChildEntity>>(getActivity()) {
                    @Override
                    public void onSuccess(List<ChildEntity> res) {
                        super.onSuccess(res);
                        // A search reply for a text no longer in the box is stale and dropped.
                        if (params.containsKey("key") && !params.get("key").equals(mInput.getText().toString())) return;
                        // status true replaces the list; false appends a further page.
                        if (status) {
                            childlist.clear();
                        }
                        RefreshListView(res);
                        // This advances the field page_number, not the argument; onMore recomputes
                        // it from childlist.size() anyway.
                        page_number = page_number + 1;


                    }

                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                        // Offline, the list saved by the last accepted load is shown; an online
                        // failure empties the list only for a replacing request.
                        if (!Global.checkNetworkConnection(StudentFragment.this.getActivity())) {

                            LoadChildsData();
                        } else {


                            if (status) {
                                childlist.clear();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        // The completion signal matches the request: the refresh header for
                        // replacing loads, the footer for load-more.
                        if (status) {
                            mainSFPullDown.RefreshComplete();
                        } else {
                            mainSFPullDown.notifyDidMore();
                        }
                        // An empty list is swapped for mstuImage, and tapping that image reloads
                        // through stuImageListener.
                        if (childlist.size() < 1) {
                            mstuImage.setVisibility(View.VISIBLE);
                            mainSFPullDown.setVisibility(View.GONE);
                        } else {
                            mstuImage.setVisibility(View.GONE);
                            mainSFPullDown.setVisibility(View.VISIBLE);
                        }
                        studentAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void RefreshListView(List<ChildEntity> entity) {
        if (entity != null) {
            childlist.addAll(entity);
        }
        // The whole list is saved after every accepted reply, so LoadChildsData gets all pages
        // loaded so far.
        SharedPreferencesUtils.setParam(getActivity(), "childlist", childlist);
    }


    /**
     * 获取班级列表
     */
    private void fetchClassName() {

        // With no login info no request is made and the spinner keeps whatever entries it had.
        if (fetchApplication().getLoginInfoEntity() != null) {
            Map<String, String> params = Global.fetchWebServiceMap(fetchApplication());
            params.put("uid", fetchApplication().getLoginInfoEntity().getUid());
            params.put("sid", fetchApplication().getLoginInfoEntity().getSid());
            String apiURL = fetchApplication().InitUrl(fetchApplication().fetchWebAPI().className);
            fetchApplication().fetchWebAPI().getGetEntity(apiURL, params, new APIResponse<List<ClassSearchEntity>>(getActivity()) {

                @Override
                public void onSuccess(List<ClassSearchEntity> res) {
                    super.onSuccess(res);
                    classSearchEntities.clear();
                    classSearchEntities.addAll(res);
                    firstBind = true;
                    // The label counts the real classes before insertion: 3 classes from the
                    // server gives "(共有3个班级)" at index 0 and 4 entries in total.
                    addSelectClassEntry(classSearchEntities, "请选择班级(共有" + classSearchEntities.size() + "个班级)");
                    // Saved with the placeholder included, which LoadClassData relies on.
                    SharedPreferencesUtils.setParam(StudentFragment.this.getActivity(), "classSearchEntities", classSearchEntities);

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after both success and failure, so the spinner shows either the fetched
                    // or the restored entries.
                    classSearchAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String error) {
                    super.onFailure(error);
                    LoadClassData();


                }
            });
        }
    }

    private void addSelectClassEntry(List<ClassSearchEntity> classSearchEntities, String title) {
        // Placeholder row with an empty classid and the given label, put at index 0 ahead of the
        // real classes.
        ClassSearchEntity entity = new ClassSearchEntity();
        entity.setClassid("");
        entity.setClassName(title);
        classSearchEntities.add(0, entity);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the class spinner is handled; its position becomes the index that loadingChild
        // uses.
        switch (parent.getId()) {
            case R.id.student_classscreen:
                classPosition = position;
                break;
        }
        // Before the first successful class fetch a selection is only recorded; after it, each
        // selection reloads page 1 for that class.
        if (firstBind) {
            page_number = 1;
            loadingChild(page_number, txbPageSize, true);
            Global.playLog("我来了onItemSelected");
        }
    }

    @Override

    public void onNothingSelected(AdapterView<?> parent) {

    }
}

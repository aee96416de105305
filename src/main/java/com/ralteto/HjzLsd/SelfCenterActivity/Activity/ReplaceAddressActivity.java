/*
 * Lets the user change the province, city and county of the SelfInfoEntity passed in the "entity"
 * extra, using three cascading spinners. InitView binds each spinner to an adapter over its own
 * list and loads the provinces. Each selection stores the chosen name and loads the next level
 * through fetchAreaData, whose success handler refills the list and resets the adapter, so the
 * next level's selection fires in turn. After every selection, the save button is enabled only if
 * the chosen names differ from the entity's stored ones. Saving sends the changed names to the
 * common endpoint and, on success, returns the updated entity as the activity result.
 */
package com.ralteto.HjzLsd.SelfCenterActivity.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.ralteto.HjzLsd.Global.BaseActivity.BaseTitleBarActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.R;
import com.ralteto.HjzLsd.SelfCenterActivity.Entity.AreaEntity;
import com.ralteto.HjzLsd.SelfCenterActivity.Entity.SelfInfoEntity;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens on all three spinners and tells them apart by view id in onItemSelected.
 */
public class ReplaceAddressActivity extends BaseTitleBarActivity implements AdapterView.OnItemSelectedListener {

    /**
     * 显示省, 市, 县(下拉框)
     */
    private Spinner selfInfoProvince, selfInfoCity, selfInfoCounty;
    /**
     * 省市县Adapter
     */
    private ArrayAdapter provinceAdapter, cityAdapter, countyAdapter;
    /**
     * 省市县数据
     */
    private List<AreaEntity> provinceData = new ArrayList<AreaEntity>();
    /**
     * Each list is the same object its adapter was built on, so fetchAreaData changes an adapter's
     * data by clearing and refilling that list in place rather than replacing it.
     */
    private List<AreaEntity> cityData = new ArrayList<AreaEntity>();
    private List<AreaEntity> countyData = new ArrayList<AreaEntity>();
    /**
     * 个人信息实体类
     */
    private SelfInfoEntity selfInfoEntity;
    /**
     * 省市县Text
     */
    private String provinceStr, cityStr, countyStr;
    /**
     * 保存点击事件
     */
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onItemSelected and saveReplaceData compare against the names stored in this entity.
        selfInfoEntity = (SelfInfoEntity) getIntent().getSerializableExtra("entity");
        setContentViewFun(R.layout.replace_address);
        // InitTitle runs before InitView because selections enable or disable the button that
        // InitTitle creates.
        InitTitle();
        InitView();
    }

    /**
     * 方法描述： 导航标题<br>
     */
    private void InitTitle() {
        // Inflated with no parent, then placed in the title bar's right group.
        button = (Button) getLayoutInflater().inflate(R.layout.right_btn, null);
        button.setText(getString(R.string.save));
        button.setOnClickListener(btnOnClick);
        titleBar.addRightGroupView(button);
        titleBar.setTitleBackTextViewText("更改地址");
    }

    /**
     * 方法描述： 初始化控件<br>
     */
    private void InitView() {
        selfInfoProvince = (Spinner) $.findViewById(R.id.selfInfoProvince);
        selfInfoProvince.setOnItemSelectedListener(this);

        provinceAdapter = new ArrayAdapter(this, R.layout.textview_spinner, provinceData);
        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selfInfoProvince.setAdapter(provinceAdapter);

        selfInfoCity = (Spinner) $.findViewById(R.id.selfInfoCity);
        selfInfoCity.setOnItemSelectedListener(this);

        cityAdapter = new ArrayAdapter(this, R.layout.textview_spinner, cityData);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selfInfoCity.setAdapter(cityAdapter);

        selfInfoCounty = (Spinner) $.findViewById(R.id.selfInfoCountry);
        selfInfoCounty.setOnItemSelectedListener(this);

        countyAdapter = new ArrayAdapter(this, R.layout.textview_spinner, countyData);
        countyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selfInfoCounty.setAdapter(countyAdapter);

        // Starts the chain with an empty id for the province list; city and county requests use
        // the id of the selected parent entry.
        fetchAreaData(provinceAdapter, provinceData, "");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any exception thrown by the lookups or comparisons is swallowed, leaving the button as
        // it was.
        try {
            // Example: picking a province stores its name and requests its cities. When they
            // arrive, the city spinner selects its first entry, which stores cityStr and requests
            // counties, and the county selection then sets countyStr.
            switch (parent.getId()) {
                case R.id.selfInfoProvince:
                    provinceStr = provinceData.get(position).getName();
                    //根据省级数据获取城市数据
                    fetchAreaData(cityAdapter, cityData, provinceData.get(position).getId());
                    break;
                case R.id.selfInfoCity:
                    cityStr = cityData.get(position).getName();
                    //根据城市级数据获取县级数据
                    fetchAreaData(countyAdapter, countyData, cityData.get(position).getId());
                    break;
                case R.id.selfInfoCountry:
                    countyStr = countyData.get(position).getName();
                    break;
            }
            // Save stays disabled only while all three names equal the stored ones. While a level
            // is still unselected its string is null, the equals check fails, and the button is
            // enabled.
            if (selfInfoEntity.getProvinceName().equals(provinceStr) &&
                    selfInfoEntity.getCityName().equals(cityStr) &&
                    selfInfoEntity.getCountiesName().equals(countyStr)) {
                button.setEnabled(false);
            } else {
                button.setEnabled(true);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * 方法描述：地址数据获取<br>
     */
    private void fetchAreaData(final ArrayAdapter adapter, final List<AreaEntity> entities, String id) {
        Map<String, String> map = new HashMap<>();
        // The id is the only query parameter sent to the area endpoint.
        map.put("id", id);
        fetchApplication().fetchWebAPI().
                getGetEntity(fetchApplication().InitUrl("/api/account/area.html"),
                        map,
                        new APIResponse<List<AreaEntity>>(this) {
                            @Override
                            public void onSuccess(List<AreaEntity> entity) {
                                super.onSuccess(entity);
                                // The caller's list is refilled in place before the adapter is
                                // reset below.
                                entities.clear();
                                entities.addAll(entity);
                                // Setting the adapter again selects the first entry anew, so onItemSelected fires and
                                // the next level follows; a changed list at an unchanged position would not fire it.
                                (adapter == provinceAdapter ? selfInfoProvince : adapter == cityAdapter ? selfInfoCity : selfInfoCounty).setAdapter(adapter);
                            }

                            // On failure, the list and its spinner keep their previous entries.
                            @Override
                            public void onFailure(String str) {

                            }
                        });
    }

    /**
     * 方法描述： 保存地址<br>
     */
    private void saveReplaceData() {
        // Starts from the shared service parameters and adds the account credentials and user
        // type.
        Map<String, String> map = Global.fetchWebServiceMap(fetchApplication());
        map.put("action", "editAccountInfo");
        map.put("authCode", fetchApplication().getLoginInfoEntity().getAuthCode());
        map.put("userType", fetchApplication().getLoginInfoEntity().getUserType());
        map.put("uid", fetchApplication().getLoginInfoEntity().getUid());
        // Only names that differ from the stored ones are sent; for example, a changed city with
        // the same province and county sends only cityName.
        if (!selfInfoEntity.getProvinceName().equals(provinceStr))
            map.put("provinceName", provinceStr);
        if (!selfInfoEntity.getCityName().equals(cityStr))
            map.put("cityName", cityStr);
        if (!selfInfoEntity.getCountiesName().equals(countyStr))
            map.put("countiesName", countyStr);
        fetchApplication().fetchWebAPI().
                getGetEntity(fetchApplication().InitUrl(fetchApplication().fetchWebAPI().common), map,
                        new APIResponse<String>(this) {
                            @Override
                            public void onSuccess(String str) {
                                ToastMessage.getInstance().showToast(ReplaceAddressActivity.this, "修改成功");
                                // All three names are copied into the entity on success, changed
                                // or not, before it is returned.
                                ReplaceAddressActivity.this.selfInfoEntity.setProvinceName(provinceStr);
                                ReplaceAddressActivity.this.selfInfoEntity.setCityName(cityStr);
                                ReplaceAddressActivity.this.selfInfoEntity.setCountiesName(countyStr);
                                saveFinish();
                            }

                            @Override
                            public void onFailure(String str) {
                                super.onFailure(str);
                            }
                        });
    }

    private View.OnClickListener btnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveReplaceData();
        }
    };

    /**
     * 方法描述： 保存完毕返回(带回数据)<br>
     */
    private void saveFinish() {
        Intent intent = new Intent();
        intent.putExtra("data", selfInfoEntity);
        // The caller receives the updated entity under "data" with Global.ResultCode.
        setResult(Global.ResultCode, intent);
        finish();
    }

}

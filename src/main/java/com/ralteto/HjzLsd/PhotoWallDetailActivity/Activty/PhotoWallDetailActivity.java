/*
 * Shows one photo-wall share: its text, shared status, a relative date label, the people it was
 * shared with and a grid of its photos. onCreate reads the share entity from the intent, builds
 * the title bar and views, then loads the photo list. When the share status is 0 the list comes
 * from the local SQLite table; otherwise it comes from the web service behind a loading dialog.
 * Both paths fill the same list object the grid adapter holds, so a notifyDataSetChanged call is
 * enough to redraw. onResume runs after onCreate and on each return, and refetches the share
 * targets to rewrite the count and names text.
 */
package com.ralteto.HjzLsd.PhotoWallDetailActivity.Activty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralteto.HjzLsd.ChooseActivity.Activity.ChooseDetailActivity;
import com.ralteto.HjzLsd.DateUtils.DateUtil;
import com.ralteto.HjzLsd.Global.BaseActivity.BaseTitleBarActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.MainActivity.Entity.ChildEntity;
import com.ralteto.HjzLsd.MainActivity.Entity.MyPhotoWallEntity;
import com.ralteto.HjzLsd.MainActivity.Entity.PhotoWallDetailEntity;
import com.ralteto.HjzLsd.MainActivity.Entity.ShareTargetEntity;
import com.ralteto.HjzLsd.PhotoWallDetailActivity.Adapter.ChooseGridViewAdapter;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.lorsalin.framelibs.Global.AbstractClass.AbstractGson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/** 标题 ：照片浏览
 * 功能：以列表的形式展示相应分享所包含的照片，并可查看分享对象，点击图片可以查看大图
*/
public class PhotoWallDetailActivity extends BaseTitleBarActivity {

    /**页码*/
    private int page_number = 1;
    /**是否分页*/
    private int isDoPaging = 1;
    /**页量*/
    private int txbPageSize = 15;
    /** 查看信息 */
    private LinearLayout linearLayout;
    /** 分享文字*/
    private TextView shareWord;
    /** 分享状态的图片*/
    private ImageView imageView;
    /** 分享日期*/
    private TextView chooseDate;
    /** 分享时间*/
    private TextView chooseTime;
    /** 分享状态*/
    private TextView choosecount;
    /** 显示图片的列表*/
    private GridView chooseGridView;
    /** 分享对象*/
    private TextView sharechild_look;
    /** 配置器 */
    private ChooseGridViewAdapter chooseGridViewAdapter;
    /** 显示图片的列表*/
    private List<PhotoWallDetailEntity> photoWallDetailEntities = new ArrayList<>();
    /** 分享对象数组*/
    private List<ShareTargetEntity>shareTargetEntities = new ArrayList<>();
    /** 我的照片墙对象*/
    private MyPhotoWallEntity myPhotoWallEntity;
    /** 分享按钮 */
    private TextView m_tvShare;
    private static List<ChildEntity> childEntities = new ArrayList<>();
    /**
     * Scratch list of child names, used only while changeShareText builds its text and emptied at
     * the end of each call.
     */
    private List<String> childList =new ArrayList<>();
    /**显示提示信息*/
    private MessageDialog messageDialog;
    /**
     * Whole days between now and the share date, written by isYesterday. It is static, so it is
     * shared by all instances and keeps its last value when parsing fails.
     */
    private static int day = 0;
    private String[] childName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.photo_look_layout);
        // The caller must put a MyPhotoWallEntity under Global.ENTITY, because every later step
        // reads from it.
        myPhotoWallEntity = (MyPhotoWallEntity) getIntent().getSerializableExtra(Global.ENTITY);
        Global.playLog(myPhotoWallEntity.getShareWord()+"数据");
        iniTitleBar();
        // initView must run before fetchData and onResume, since their callbacks call
        // notifyDataSetChanged on the adapter created there.
        initView();
        fetchData();
    }
    @Override
    protected void onResume() {
        super.onResume();
        fetchShareTarget();
        // Rows read from the local database in onCreate are added without a notify, so this call
        // is what first shows them.
        chooseGridViewAdapter.notifyDataSetChanged();
    }
    public void initView() {
        linearLayout = (LinearLayout) $.findViewById(R.id.LinearLayout_photo_look);
        linearLayout.setVisibility(View.VISIBLE);

        // For a value shaped "yyyy-MM-dd HH:mm" the tokens are year, month, day, hour and minute,
        // in that order.
        String result = myPhotoWallEntity.getShareDateTime().replace(" ", ":");
        List<String>strings = stringTokenizer(result);
        shareWord = (TextView) $.findViewById(R.id.groupdetail_shareword_look);
        choosecount = (TextView) $.findViewById(R.id.choose_count_look);
        chooseGridView = (GridView) $.findViewById(R.id.choose_grid_look);
        chooseDate = (TextView) $.findViewById(R.id.choose_date_look);
        imageView = (ImageView) $.findViewById(R.id.share_img_look);
        sharechild_look = (TextView) $.findViewById(R.id.sharechild_look);
        shareWord.setVisibility(View.VISIBLE);
        // An empty share word hides the view instead of leaving a blank line.
        if("".equals(myPhotoWallEntity.getShareWord())){
            shareWord.setVisibility(View.GONE);
        }else {
            shareWord.setText(myPhotoWallEntity.getShareWord());
        }
        String currentDate = DateUtil.getCurrentDate();

        // Only the first three tokens of each list are compared below.
        List<String>dates = stringTokenizer(myPhotoWallEntity.getShareDateTime());
        List<String> currentDates = stringTokenizer(currentDate);

        try {
            // Called for its side effect on the static day field, which the date branch below
            // reads; the return value is not used.
            isYesterday(myPhotoWallEntity.getShareDateTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Status 0 shows the not-shared icon and text; any other value shows shared, and
        // changeShareText may later replace the text with a count.
        if(myPhotoWallEntity.getShareStatus()==0){
            imageView.setImageResource(R.drawable.share_no);
            choosecount.setText("未分享");
        }else {
            imageView.setImageResource(R.drawable.shared);
            choosecount.setText("已分享");
        }
        // Default labels of month/day and year; the branch below sets both views again in every
        // case.
        chooseDate.setText(strings.get(1)+"/"+strings.get(2));
        chooseTime = (TextView) $.findViewById(R.id.choose_time_look);
        chooseTime.setText(strings.get(0));

        // When the first three tokens match the current date, the label reads 今天 with month/day
        // beneath it.
        if(dates.get(0).equals(currentDates.get(0)) && dates.get(1).equals(currentDates.get(1))
                && dates.get(2).equals(currentDates.get(2))){
            chooseDate.setText("今天");
            chooseTime.setText(dates.get(1)+"/"+dates.get(2));
        }else if (day>=1&&day<2){
            chooseDate.setText("昨天");
            chooseTime.setText(dates.get(1)+"/"+dates.get(2));
        }else {
            // Older dates, future dates and unparsed dates show month/day with the year beneath
            // it.
            chooseDate.setText(dates.get(1)+"/"+dates.get(2));
            chooseTime.setText(dates.get(0));
        }

        // The adapter keeps this same list, so fetchLocalDB and fetchPhotoWallDetail change its
        // contents in place. Passing false hides the check boxes and makes a tap open the viewer.
        chooseGridViewAdapter = new ChooseGridViewAdapter(this, photoWallDetailEntities, chooseGridView, false);
        chooseGridView.setAdapter(chooseGridViewAdapter);
    }
    private  void fetchData() {       // 加载数据
            // Unshared items are read from the PhotoWallDetail table by pid, as a JSON string;
            // shared items come from the server.
            if (myPhotoWallEntity.getShareStatus()==0) {
                String results = fetchApplication().fetchDBSQLite().getTableJsonData("PhotoWallDetail",
                        null, "pid=?", new String[]{""+myPhotoWallEntity.getId()},null, null, null, null);
                     fetchLocalDB(results);
            }else {
                // The dialog is created only on this path, the only one that calls
                // fetchPhotoWallDetail, so its onFinish can dismiss it.
                messageDialog = new MessageDialog(this,"正在加载..",true);
                messageDialog.show();
                fetchPhotoWallDetail();//加载图墙信息列表
            }
    }


    public void iniTitleBar() {
        titleBar.setTitleBackTextViewText("照片浏览");
        titleBar.setTitleBackTextViewLeftVisible(true);
        m_tvShare = (TextView) getLayoutInflater().inflate(R.layout.sharelayout, null);
        // The share button is added only for unshared items.
        if(myPhotoWallEntity.getShareStatus()==0){
            m_tvShare.setOnClickListener(clickListenerShare);
            titleBar.addRightGroupView(m_tvShare);
        }else{
            m_tvShare.setVisibility(View.GONE);
        }
    }
    private View.OnClickListener clickListenerShare = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(PhotoWallDetailActivity.this, ChooseDetailActivity.class);
            intent.putExtra(Global.ENTITY,myPhotoWallEntity);
            startActivityForResult(intent, 1110);
            overridePendingTransitionIn();
            // Finishing right after the start means this screen does not stay to receive the 1110
            // result; the choose screen takes its place.
            finish();

        }
    };

    /**设置分享对象*/
    private void changeShareText() {
        StringBuilder sb = new StringBuilder();
        // With no targets the names line is hidden, and the status text from initView stays.
        if (shareTargetEntities.size() == 0) {
            sharechild_look.setVisibility(View.GONE);
        } else {
            // The count is read from the first entry only.
            choosecount.setText("已分享"+shareTargetEntities.get(0).getCount()+"人");
            for (int i =0;i<shareTargetEntities.size();i++)
                childList.add(shareTargetEntities.get(i).getChildName());
            // Names are joined with ", " and no trailing separator, so [A, B, C] becomes "A, B,
            // C".
            for (int i = 0; i < childList.size(); i++) {
                if (i == childList.size() - 1) {
                    sb.append(childList.get(i));
                } else {
                    sb.append(childList.get(i) + ", ");
                }
            }
            if (sb.length() > 0) {
                sharechild_look.setText(sb.toString());
            } else {
                sharechild_look.setVisibility(View.GONE);
            }
            sb.delete(0, sb.length());
            // Clearing childList stops repeated onResume calls from adding the same names again.
            childList.clear();
        }
    }
    /** 加载照片墙详情列表
     * */
    private  void fetchPhotoWallDetail() {
        Map<String, String> params = Global.fetchWebServiceMap(fetchApplication());
        // page_number is only read in this class, so only the first page of 15 items is requested.
        params.put("page_number",""+page_number);
        params.put("txbPageSize",""+txbPageSize);
        params.put("isDoPaging",""+isDoPaging);
        params.put("id",myPhotoWallEntity.getId());
        params.put("uid",fetchApplication().getLoginInfoEntity().getUid());

        String url = fetchApplication().InitUrl(fetchApplication().fetchWebAPI().photoWallDetail);
        fetchApplication().fetchWebAPI().getGetEntity(url, params, new APIResponse<List<PhotoWallDetailEntity>>(this) {
                 @Override
                 public void onSuccess(List<PhotoWallDetailEntity> entities) {
                     super.onSuccess(entities);
                     // The result replaces the list instead of being appended to it.
                     photoWallDetailEntities.clear();
                     photoWallDetailEntities.addAll(entities);
                 }

                 @Override
                 public void onFailure(String s) {
                     super.onFailure(s);
                     photoWallDetailEntities.clear();
                 }

                 @Override
                 public void onFinish() {
                     super.onFinish();
                     // Dismisses the dialog shown in fetchData and redraws the grid from the
                     // current list.
                     messageDialog.dismiss();
                     chooseGridViewAdapter.notifyDataSetChanged();
                 }
             });




    }
    /** 加载分享对象 */
    private void fetchShareTarget() {
        Map<String, String> params = Global.fetchWebServiceMap(fetchApplication());
        params.put("id","" + myPhotoWallEntity.getId());
        String url = fetchApplication().InitUrl(fetchApplication().fetchWebAPI().shareTarget);
        fetchApplication().fetchWebAPI().getGetEntity(url, params, new APIResponse<List<ShareTargetEntity>>(this) {
                 @Override
                 public void onSuccess(List<ShareTargetEntity> shareTargetBack) {
                     super.onSuccess(shareTargetBack);
                     shareTargetEntities.clear();
                     shareTargetEntities.addAll(shareTargetBack);
                     // The text is rebuilt only on success. On failure the list is cleared, but
                     // the text already shown stays.
                     changeShareText();
                 }

                 @Override
                 public void onFailure(String s) {
                     super.onFailure(s);
                     shareTargetEntities.clear();
                 }

                 @Override
                 public void onFinish() {
                     super.onFinish();
                     chooseGridViewAdapter.notifyDataSetChanged();
                 }
             });


    }
    private void fetchLocalDB(String results) {

        photoWallDetailEntities.clear();
        // The list was cleared first, so a null parse result leaves the grid empty.
        List<PhotoWallDetailEntity> detailEntities= new AbstractGson<List<PhotoWallDetailEntity>>(){}.fromJson(results);
        if (detailEntities != null) {
            photoWallDetailEntities.addAll(detailEntities);

        }
    }

    /** 按照规定的字符来分割字符串 */
    public List<String> stringTokenizer(String DATE) {
        List<String> strings = new ArrayList<>();
        // Each of _, -, /, : and space splits the string, and a run of them yields no empty token,
        // so "HH:mm" gives hour and minute.
        String split = "_-/: ";
        StringTokenizer st = new StringTokenizer(DATE, split);
        while (st.hasMoreTokens()) {
            strings.add(st.nextToken());
        }
        return strings;
    }

    /** 比较时间 返回天数 */
    public static int isYesterday(String date) throws ParseException {

        // parse reads only the leading yyyy-MM-dd and ignores any trailing time, so the share date
        // is taken at local midnight.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        Date now = new Date();
        Date shareDate = formatter.parse(date);
        long diff =now.getTime() - shareDate.getTime();
        // 转换为天数
        return day = new Long(diff / (24 * 60 * 60 * 1000)).intValue();
    }
}

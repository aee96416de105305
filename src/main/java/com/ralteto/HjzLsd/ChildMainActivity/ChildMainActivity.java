/*
 * Shows one child's profile as a header above a pull-to-refresh list of shared items, which are
 * fetched page by page from the shareToChild web API. The ChildEntity arrives in the launching
 * Intent and must be there before initView fills the header labels. timeEntities is the list the
 * ChildShareListViewAdapter draws from: each fetch clears or appends to it and then notifies the
 * adapter, and page_number tracks paging between calls. The edit button opens UpdateActivity for a
 * result, and the phone line asks for confirmation before it places a call.
 */
package com.ralteto.HjzLsd.ChildMainActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralteto.HjzLsd.ChildMainActivity.Adpter.ChildShareListViewAdapter;
import com.ralteto.HjzLsd.ChildMainActivity.Entity.ChildShareTimeEntity;
import com.ralteto.HjzLsd.Global.BaseActivity.BaseTitleBarActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.Global.MyApplication;
import com.ralteto.HjzLsd.MainActivity.Entity.ChildEntity;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.CustomListView;
import com.lorsalin.framelibs.CustomControl.CustomListViewPullDownView;
import com.lorsalin.framelibs.CustomControl.MyImageView;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.Global.Other.NativeImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChildMainActivity extends BaseTitleBarActivity implements CustomListViewPullDownView.OnPullDownListener,View.OnClickListener  {
	private CustomListView listView;
	private ChildShareListViewAdapter adapter;
	private CustomListViewPullDownView mainSFPullDown;
	private ChildEntity childEntity;
	private String cid = null;
	private TextView childName;
	private TextView childSex;
	private TextView childAge;
	private TextView childParent;
	private TextView childClass;
	private TextView childPhone;
	private TextView childAddress;
	private Button editBtn;
	private MyImageView childIMG;
	private MyApplication myApplication;
	private ImageView ringup;
	/**
	 * Default page size sent as txbPageSize. onRefresh may send a larger size, but onMore always
	 * sends this one.
	 */
	private int txbPageSize = 10;
	/**
	 * Page to request next. It is reset to 1 on refresh and increased after each successful fetch.
	 */
	private int page_number = 1;
	private int isDoPaging = 1;
	/**
	 * Shared by reference with the adapter, so it is only cleared or appended to and never
	 * reassigned.
	 */
	private List<ChildShareTimeEntity> timeEntities = new ArrayList<ChildShareTimeEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewFun(R.layout.childinfo);
		// If this extra is missing, childEntity is null and initView fails on its first label.
		childEntity = (ChildEntity)getIntent().getSerializableExtra(Global.ENTITY);				
		initTitleBar();
		initView();
		fetchChildSharePictures(page_number, txbPageSize, true);		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, including the first one after onCreate, so the list
		// and the paging state are reloaded each time.
		onRefresh();
		adapter.notifyDataSetChanged();
	}
	/**
	 * Refills the header labels from childEntity. The header must already have been added to the
	 * list, as initView does.
	 */
	private void setText()
	{	
		this.childName = (TextView)$.findViewById(R.id.child_name);
		this.childName.setText("姓名: "+this.childEntity.getChildName());
		this.childSex = (TextView)$.findViewById(R.id.child_sex);
		this.childSex.setText("性别: "+this.childEntity.getChildSex());
	
		this.childAge = (TextView)$.findViewById(R.id.child_age);	
		this.childAge.setText("年龄: "+this.childEntity.getCurrentAge());
		this.childParent = (TextView)$.findViewById(R.id.child_parent);	
		this.childParent.setText("父母: "+this.childEntity.getParentName());
		this.childClass = (TextView)$.findViewById(R.id.child_class);	
		this.childClass.setText("班级: "+this.childEntity.getClassName());
		this.childPhone = (TextView)$.findViewById(R.id.child_phone);	
		this.childPhone.setText("电话: "+this.childEntity.getParentMobile());
		this.childAddress = (TextView)$.findViewById(R.id.child_address);	
		this.childAddress.setText("地址: "+this.childEntity.getCurrentProvince()+" "+this.childEntity.getCurrentCity()+" "+this.childEntity.getCurrentCounties());
	}
	public void initView(){
		mainSFPullDown = (CustomListViewPullDownView)$.findViewById(R.id.childshare_listview);
		mainSFPullDown.setOnPullDownListener(this);
		listView = mainSFPullDown.getListView();
		// The header view is added to the list before its labels are looked up and filled.
		ActionActivity actionActivity = new ActionActivity(this, R.layout.childinfo_head, null);
		listView.addHeaderView(actionActivity.getView());
		this.childName = (TextView)$.findViewById(R.id.child_name);
		this.childName.setText("姓名: "+this.childEntity.getChildName());
		this.childSex = (TextView)$.findViewById(R.id.child_sex);
		this.childSex.setText("性别: "+this.childEntity.getChildSex());
	
		this.childAge = (TextView)$.findViewById(R.id.child_age);	
		this.childAge.setText("年龄: "+this.childEntity.getCurrentAge());
		this.childParent = (TextView)$.findViewById(R.id.child_parent);	
		this.childParent.setText("父母: "+this.childEntity.getParentName());
		this.childClass = (TextView)$.findViewById(R.id.child_class);	
		this.childClass.setText("班级: "+this.childEntity.getClassName());
		this.childPhone = (TextView)$.findViewById(R.id.child_phone);	
		this.childPhone.setText("电话: "+this.childEntity.getParentMobile());
		this.childAddress = (TextView)$.findViewById(R.id.child_address);	
		this.childAddress.setText("地址: "+this.childEntity.getCurrentProvince()+" "+this.childEntity.getCurrentCity()+" "+this.childEntity.getCurrentCounties());
		this.childIMG = (MyImageView)$.findViewById(R.id.childIcon);
		myApplication = fetchApplication();
		// The photo is resolved only after the view is measured, because the cache key includes
		// the size. For example, if fetchUrlDownName gives "a.jpg" and the view is 80 by 80, the
		// key is "a.jpg8080".
		this.childIMG.setOnMeasureListener(new MyImageView.OnMeasureListener() {
			
			@Override
			public void onMeasureSize(int width, int height) {
				
				
				String url="";
				Bitmap bitmap = null;
				if (!Global.getInstance().isEmpty(childEntity.getChildPhoto())) {
					url = myApplication.InitUrl(childEntity.getChildPhoto());
					bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(Global.fetchUrlDownName(url)+width+height);
				}
				if (bitmap != null) {
					childIMG.setImageBitmap(bitmap);
				} else {
					childIMG.setImageUrl(url);
				}
			}
		});
		ringup = (ImageView)$.findViewById(R.id.ringup);
		ringup.setOnClickListener(this);
		childPhone.setOnClickListener(this);
		adapter = new ChildShareListViewAdapter(this,timeEntities,listView);
		listView.setAdapter(adapter);
		mainSFPullDown.setHideFooter(mainSFPullDown);
	}
	public void initTitleBar(){
		titleBar.setTitleBackTextViewText("学生信息");
		this.editBtn = (Button)$.findViewById(R.id.child_edit);
		// This replaces the looked-up button with one inflated from edit_layout. onClick
		// recognises it only if it carries the id child_edit.
		this.editBtn = (Button)getLayoutInflater().inflate(R.layout.edit_layout, null);
		titleBar.addRightGroupView(this.editBtn);
		this.editBtn.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View view) {
		this.childName.setFocusable(true);
		if (view.getId() == R.id.child_edit) {
			
			Intent intentPhone = new Intent();
	       	// The child id sent to UpdateActivity comes from the launching Intent's "childInfoID",
	       	// not from childEntity.
	       	cid = getIntent().getStringExtra("childInfoID");
	       	intentPhone.putExtra("getParentMobile", childEntity.getParentMobile());
	       	intentPhone.putExtra("cid", cid);
			intentPhone.setClass(this, UpdateActivity.class);
			// Request code 1 is the one onActivityResult checks for.
			startActivityForResult(intentPhone,1);
			
		}else if(view.getId() == R.id.child_phone){
			// A null or empty number shows a toast instead of the call dialog.
			if (childEntity.getParentMobile() == null || childEntity.getParentMobile().toString().equals("")) {
				ToastMessage.getInstance().showToast(this, "没有号码");
				
			}else {
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
						.setTitle("确定拨打")
						.setMessage("您确定拨打该电话吗？")
						.setIcon(R.drawable.ic_launcher)
						.setPositiveButton("呼叫", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								   // ACTION_CALL places the call directly instead of opening the
								   // dialer, and it needs the CALL_PHONE permission.
								   Intent intent=new Intent("android.intent.action.CALL",Uri.parse("tel:"+childEntity.getParentMobile()));
									ChildMainActivity.this.startActivity(intent);
							}
						})
						.setNegativeButton("取消",new DialogInterface.OnClickListener()
						{@Override
						public void onClick(DialogInterface dialog,int which){}});
				alertDialog.show();
			    
			}
		}
		
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result from the edit screen with Global.ResultCode updates both the label and the
		// entity, so later calls dial the new number.
		if (requestCode == 1&&resultCode == Global.ResultCode) {
			this.childPhone.setText("电话:"+data.getExtras().getString("data"));
			this.childEntity.setParentMobile(data.getExtras().getString("data"));
		}
	}
	/**
	 * status true means a refresh: the list is cleared and the pull-down is told the refresh is
	 * complete. false means load-more, which appends and calls notifyDidMore. Without login info
	 * no request is sent, and neither completion call is made.
	 */
	public void fetchChildSharePictures(int pageNumber,int pageSize,final boolean status){
		Map<String, String> map = Global.fetchWebServiceMap(fetchApplication());
		if (fetchApplication().getLoginInfoEntity() != null) {
			map.put("uid", fetchApplication().getLoginInfoEntity().getUid());
			map.put("sid", fetchApplication().getLoginInfoEntity().getSid());
			map.put("cid", this.childEntity.getChildInfoID());
			map.put("page_number",""+pageNumber);//当前页数
			map.put("isDoPaging", ""+isDoPaging);//isDoPaging 是否需要分页
			map.put("txbPageSize",""+pageSize);

			fetchApplication().fetchWebAPI().getGetEntity(fetchApplication().InitUrl(fetchApplication().fetchWebAPI().shareToChild), map, new APIResponse<List<ChildShareTimeEntity>>(this){
				@Override
				public void onSuccess(List<ChildShareTimeEntity> childShareTimeEntities) {
					super.onSuccess(childShareTimeEntities);					
					// The list is also cleared when page_number is still 1 at response time, so a
					// first page never stacks onto old items.
					if(page_number == 1 || status){
						timeEntities.clear();
					}					
					RefreshListView(childShareTimeEntities);
					// The counter moves forward only on success, so a failed load-more asks for
					// the same page again.
					page_number++;
				}
				@Override
				public void onFinish() {
					super.onFinish();
					if(status){
						mainSFPullDown.RefreshComplete();
					}else {
						mainSFPullDown.notifyDidMore();
					}
				}
				@Override
				public void onFailure(String message) {
					super.onFailure(message);
				}
			});
		}
	}
	/**
	 * A null result adds nothing but still notifies the adapter.
	 */
	private void RefreshListView(List<ChildShareTimeEntity> myEntities){
		if (myEntities != null) {
			timeEntities.addAll(myEntities);
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onRefresh() {
		// Refresh asks for page 1 with at least as many items as are already shown, so pages
		// loaded earlier stay visible. With 25 items the size is 25, and with 4 items it is raised
		// to 10.
		int size = timeEntities.size();
		this.page_number = 1;
		if (size < txbPageSize) {
			size = txbPageSize;
		}
		fetchChildSharePictures(page_number, size, true);
	}
	@Override
	public void onMore() {
		// The page to request is derived from the number of items already loaded and the page
		// size.
		this.page_number = Global.getInstance().getPageNum(timeEntities.size(), txbPageSize);
		fetchChildSharePictures(page_number, txbPageSize, false);
	}
}

/*
 * Main screen: four fragments are handed to FragmentTabAdapter with the mainFrameLayout container
 * and the rg_tab radio group, while the separate tab_rb_c button opens CameraActivity. onCreate
 * also stores the device model, school short name and username in Global statics. It registers a
 * connectivity receiver that warns about mobile data, and onDestroy unregisters it. Back must be
 * pressed twice within two seconds to clear data and exit.
 */
package com.ralteto.HjzLsd.MainActivity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralteto.HjzLsd.CameraActivity.Activity.CameraActivity;
import com.ralteto.HjzLsd.Global.BaseActivity.BaseActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.MainActivity.Adapter.FragmentTabAdapter;
import com.ralteto.HjzLsd.MainActivity.Fragment.GCFragment;
import com.ralteto.HjzLsd.MainActivity.Fragment.MainFragment;
import com.ralteto.HjzLsd.MainActivity.Fragment.MyActivityFragment;
import com.ralteto.HjzLsd.MainActivity.Fragment.StudentFragment;
import com.lorsalin.framelibs.CustomControl.SystemBarTintManager;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.DownloadFile;
import com.lorsalin.framelibs.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivityThis extends BaseActivity implements View.OnClickListener
{

	private List<Fragment> fragments = new ArrayList<Fragment>();
	private RadioGroup radioGroup;
	private Button tab_rb_c;
	private RadioButton tab_rb_e;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast.
	 */
	private long systemTime;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			setTranslucentStatus(true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.statusbar_bg);

		setContentView(com.ralteto.HjzLsd.R.layout.main_activity);

		Global.Product_Model = android.os.Build.MODEL;
		Global.playLog(android.os.Build.MODEL + "........................");
		Global.playLog(Global.Product_Model + "..................");

		/**
		 * 添加Fragment
		 */
		fragments.add(new MainFragment());
		fragments.add(new GCFragment());
		fragments.add(new StudentFragment());
		fragments.add(new MyActivityFragment());
		radioGroup = $.findViewById(com.ralteto.HjzLsd.R.id.rg_tab);
		// tab_rb_c is a plain Button with its own click listener, so it is handled in onClick
		// rather than through the radio group's checked state.
		tab_rb_c = $.findViewById(com.ralteto.HjzLsd.R.id.tab_rb_c);
		tab_rb_c.setOnClickListener(this);
		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments, com.ralteto.HjzLsd.R.id.mainFrameLayout, radioGroup);

		tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener()
		{
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index)
			{

			}
		});

		// Checking tab_rb_a selects the starting tab; the guard skips this when the group has no
		// child views.
		if (radioGroup.getChildCount() > 0)
		{
			RadioButton rb = (RadioButton) radioGroup.findViewById(com.ralteto.HjzLsd.R.id.tab_rb_a);
			rb.setChecked(true);
		}
		/**
		 * 注册网络监听
		 */
		RegisterReceiver();

		new DownloadFile(MainActivityThis.this, fetchApplication());

		/**
		 * 全局获取的是登陆学校的简称和登陆的用户名
		 */
		Global.schoolName = fetchApplication().getLoginInfoEntity().getSchoolShortName();
		Global.userName = fetchApplication().getLoginInfoEntity().getUsername();

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on)
	{
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on)
		{
			winParams.flags |= bits;
		}
		else
		{
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 主界面按回退按钮需要两次
	 */
	@Override
	public void onBackPressed()
	{

		// systemTime starts at 0, so the first press always shows the toast. For example, a press
		// at 10000 ms stores that time, a second press at 11500 ms (1500 < 2000) exits, and a
		// press at 12500 ms instead shows the toast again and restarts the window.
		if (System.currentTimeMillis() - systemTime < 2000)
		{
			exit();
		}
		else
		{
			ToastMessage.getInstance().showToast(this, "再按一次退出程序");
			systemTime = System.currentTimeMillis();
		}
	}

	/**
	 * 退出程序的时候把数据清理
	 */
	private void exit()
	{
		// Data is cleared before exitActivity is called.
		fetchApplication().clearROMData();
		fetchApplication().exitActivity();
	}

	/**
	 * 使用移动网络时提示注意流量
	 */
	private void IsInternetConnection()
	{
		final ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo can return null when the device has no mobile network, hence the check;
		// the toast repeats on every connectivity broadcast while mobile data is connected.
		NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobNetInfo != null)
		{
			if (mobNetInfo.isConnected())
			{
				ToastMessage.getInstance().showToast(this, "请注意您的流量");
			}

		}

	}

	/**
	 * 网络监听
	 */
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			IsInternetConnection();
		}
	};

	/**
	 * 注册广播
	 */
	private void RegisterReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		// CONNECTIVITY_ACTION is broadcast on network changes, and each one runs
		// IsInternetConnection through onReceive.
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionReceiver, intentFilter);

	}

	/**
	 * 反注册广播
	 */
	private void UnRegisterReceiver()
	{
		// Any exception from unregistering, such as the receiver not being registered, is ignored
		// so that onDestroy completes.
		try
		{
			if (connectionReceiver != null)
			{
				unregisterReceiver(connectionReceiver);
			}
		} catch (Exception e)
		{
		}
	}

	protected void onDestroy()
	{
		super.onDestroy();
		UnRegisterReceiver();
	}

	@Override
	public void onClick(View v)
	{
		// intent stays null for any other view, so only tab_rb_c starts an activity, with the
		// transition applied right after startActivity.
		Intent intent = null;
		switch (v.getId())
		{
			case com.ralteto.HjzLsd.R.id.tab_rb_c:
				intent = new Intent(MainActivityThis.this, CameraActivity.class);
				break;

		}

		if (intent != null)
		{
			startActivity(intent);
			overridePendingTransitionIn();
		}
	}
}

/*
 * Hosts ServiceMessageFragment in the R.id.OtherContent container of the otheractivity layout,
 * sets the title text, and plays the exit transition on back.
 */
package com.ralteto.HjzLsd.ServiceMessageActivity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ralteto.HjzLsd.Global.BaseActivity.BaseTitleBarActivity;
import com.ralteto.HjzLsd.R;
import com.ralteto.HjzLsd.ServiceMessageActivity.Fragment.ServiceMessageFragment;

public class ServiceMessageActivity extends BaseTitleBarActivity {
	private ServiceMessageFragment serviceMessageFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otheractivity);
		serviceMessageFragment = new ServiceMessageFragment();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace removes any fragment already in the container before adding this one, so the
		// container never holds two copies.
		ft.replace(R.id.OtherContent, serviceMessageFragment);
		ft.commit();
		initTitleBar();
	}

	void initTitleBar() {
		titleBar.setTitleBackTextViewText("我的信息");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The exit transition is applied after the back handling has finished the activity.
		overridePendingTransitionOut();
	}
}

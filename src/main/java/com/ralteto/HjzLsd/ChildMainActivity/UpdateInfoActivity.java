/*
 * Shows the parent's mobile number taken from the "getParentMobile" extra. Tapping the phone row
 * opens UpdateActivity with request code 1, passing the child id and the number shown. When
 * UpdateActivity returns Global.ResultCode, the shown number is replaced with the one it sends
 * back.
 */
package com.ralteto.HjzLsd.ChildMainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralteto.HjzLsd.Global.BaseActivity.BaseTitleBarActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.R;

public class UpdateInfoActivity extends BaseTitleBarActivity {
	private LinearLayout m_layoutEditParent;
	private LinearLayout m_LayoutEditPhone;
	private LinearLayout m_LayoutEditAddress;
	private TextView m_tvPhone;
	private TextView m_tvAddress;
	private TextView m_tvParent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewFun(R.layout.undateactivity);
		initTitleBar();
		init();

	}

	public void initTitleBar() {
		titleBar.setTitleBackTextViewText("个人资料");
	}

	public void init() {
		m_LayoutEditPhone = (LinearLayout) $
				.findViewById(R.id.EditInfoMobileLayout);
		// Only the phone row gets the click listener in this method.
		m_LayoutEditPhone.setOnClickListener(OnClickListenerEdit);
		m_tvPhone = (TextView) $.findViewById(R.id.EditInfoMobile);
		Intent intent = getIntent();
		m_tvPhone.setText(intent.getStringExtra("getParentMobile"));
	}

	private View.OnClickListener OnClickListenerEdit = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The "value" extra names the field being edited, but UpdateActivity reads only "cid"
			// and "getParentMobile".
			if (v.getId() == R.id.EditInfoParentLayout) {
				intent.putExtra("value", "parent");
			} else if (v.getId() == R.id.EditInfoMobileLayout) {
				// Only the phone branch passes "cid" and the number, under the key UpdateActivity
				// reads for its input.
				intent.putExtra("value", "phone");
				intent.putExtra("cid", getIntent().getStringExtra("cid"));
				intent.putExtra("getParentMobile", m_tvPhone.getText().toString());
			} else if (v.getId() == R.id.EdItnfoAddressLayout) {
				intent.putExtra("value", "address");
			}
			intent.setClass(UpdateInfoActivity.this, UpdateActivity.class);
			startActivityForResult(intent, 1);
			
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1&&resultCode == Global.ResultCode) {
			// The plain number is shown here, without the label prefix that ChildMainActivity
			// adds.
			m_tvPhone.setText(data.getExtras().getString("data"));
		}
	}


}

/*
 * Shows the user's stored push messages as a list, with a placeholder image when there are none.
 * onCreate inflates the layout, binds the views, creates the adapter and then loads messages from
 * the "ServiceMessage" table. That table's JSON string is deserialized into PushMessage objects
 * that fill pushMessageList, the single list the adapter reads. onResume uses the list's size to
 * choose between showing the list or the blank image. Tapping the title bar's left control closes
 * the host activity with its exit transition.
 */
package com.ralteto.HjzLsd.ServiceMessageActivity.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralteto.HjzLsd.Entity.PushMessage;
import com.ralteto.HjzLsd.Global.BaseFragment.BaseTitleBarFragment;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.Global.AbstractClass.AbstractGson;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;
import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.Global.Other.MySimpleDateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ServiceMessageFragment extends BaseTitleBarFragment implements
		CustomTitleBarBackControl.OnTitleBarBackListenClick {

	private ListView messageListView;
	private MessageBaseAdapter messageBaseAdapter;
	private LinearLayout messageLayout;
	private ImageView blankMessageImage;

	/**
	 * Shared by fetchData, which fills it, and the adapter, which reads it. It is cleared and
	 * refilled in place rather than replaced, so the adapter always reads the current contents.
	 */
	private List<PushMessage> pushMessageList = new ArrayList<>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewFun(R.layout.message);
		// InitView must run before fetchData, because fetchData notifies messageBaseAdapter and
		// InitView is where that adapter is created.
		InitView();
		fetchData();
	}

	public void onResume() {
		super.onResume();
		// Messages are loaded only in onCreate, so every resume re-checks the same list. The
		// adapter is attached only when the list has items; otherwise the list view is hidden and
		// the placeholder is shown.
		if (pushMessageList.size() != 0) {
			messageListView.setAdapter(messageBaseAdapter);
			blankMessageImage.setVisibility(View.GONE);
		} else {
			messageListView.setVisibility(View.GONE);
			blankMessageImage.setVisibility(View.VISIBLE);
		}
	}

	/***** 初始化 *****/
	private void InitView() {
		blankMessageImage = (ImageView) $.findViewById(R.id.smimageblank);
		messageLayout = (LinearLayout) $.findViewById(R.id.messageLayout);
		titleBar.setTitleBackTextViewText("我的消息");
		titleBar.setOnTitleBarBackListenClick(this);
		messageListView = (ListView) $.findViewById(R.id.messageListView);
		messageBaseAdapter = new MessageBaseAdapter();
	}

	/**** 获取数据库 ***/
	private void fetchData() {
		String json = fetchApplication().fetchDBSQLite().getTableJsonData(
				"ServiceMessage");
		// The empty anonymous subclass records List<PushMessage> as its generic supertype, so the
		// element type can be read at runtime for deserialization.
		List<PushMessage> serviceMessageInfo = new AbstractGson<List<PushMessage>>() {
		}.fromJson(json);
		// A null result leaves the current list as it is instead of emptying it.
		if (serviceMessageInfo != null) {
			pushMessageList.clear();
			pushMessageList.addAll(serviceMessageInfo);
		}
		if (messageBaseAdapter != null) {
			messageBaseAdapter.notifyDataSetChanged();
		}
	}

	/*** 添加适配器 **/
	class MessageBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pushMessageList.size();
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
			ListItemView listItemView = null;
			// Row views are recycled: a new row is inflated only when none is offered, and its two
			// TextViews are stored in the view's tag so reused rows skip the findViewById lookups.
			if (convertView == null) {
				listItemView = new ListItemView();
				ActionActivity action = new ActionActivity(getActivity(),
						R.layout.messageitem, null);

				convertView = action.getView();
				listItemView.mMessageTVInfo = (TextView) action
						.findViewById(R.id.messageItemTVInfo);
				listItemView.mMessageTVDate = (TextView) action
						.findViewById(R.id.messageItemTVDate);

				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			listItemView.mMessageTVInfo.setText(pushMessageList.get(position)
					.getMessage());
			// createDate holds epoch milliseconds as a string; for example "1000" becomes a Date
			// one second after the epoch. A non-numeric value makes Long.parseLong throw
			// NumberFormatException.
			long createMillis = Long.parseLong(pushMessageList.get(position)
					.getCreateDate());
			Date date = new Date(createMillis);
			listItemView.mMessageTVDate.setText(MySimpleDateFormat
					.DateToString(date));
			return convertView;
		}

		public final class ListItemView {
			private TextView mMessageTVInfo;
			private TextView mMessageTVDate;
		}

	}

	@Override
	public void onLeftClick() {
		// The cast requires the host activity to be an ApplicationActivity; any other host throws
		// ClassCastException here.
		getActivity().finish();
		((ApplicationActivity) getActivity()).overridePendingTransitionOut();
	}
}

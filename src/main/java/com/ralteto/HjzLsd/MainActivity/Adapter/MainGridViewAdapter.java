/*
 * Binds a list of photo-wall entries into GridView cells. Each cell's frame, share badge, count
 * text and thumbnail are chosen from the entry's share status (0, 1 or 2) and its content type.
 * Shared entries (status 1) take their count and server thumbnail from the entry itself. Other
 * entries count their detail rows in the local SQLite store and show a local file path. A tap
 * opens one of two detail activities, and a long press opens a confirm dialog that deletes the
 * entry, on the server first for non-zero status, then posts a message to the caller's handler.
 * Thumbnails load only after each MyImageView reports its measured size.
 */
package com.ralteto.HjzLsd.MainActivity.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralteto.HjzLsd.ChooseActivity.Activity.ChooseDetailActivity;
import com.ralteto.HjzLsd.Global.BaseActivity.BaseActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.Global.MyApplication;
import com.ralteto.HjzLsd.MainActivity.Entity.MyPhotoWallEntity;
import com.ralteto.HjzLsd.PhotoWallDetailActivity.Activty.PhotoWallDetailActivity;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.MyImageView;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;
import com.lorsalin.framelibs.Global.AbstractClass.MyBaseAdapter;
import com.lorsalin.framelibs.Global.Other.NativeImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainGridViewAdapter extends MyBaseAdapter {

	/**
	 * The caller's list itself, not a copy, and positions index straight into it. The adapter
	 * never removes entries from it; the owner learns of deletions through mHandler.
	 */
	private List<MyPhotoWallEntity> myPhotoWallEntities;
	private Context context;
	private LayoutInflater mInflater;
	private MyApplication myApplication;
	private MessageDialog messageDialog;
	/**
	 * Receives a message with what 999 after each completed deletion, whether it was local-only or
	 * went to the server.
	 */
	private Handler mHandler;
	private Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象

	public MainGridViewAdapter(Context context,
			List<MyPhotoWallEntity> myPhotoWallEntities, GridView gridView,
			Handler handler) {
		this.context = context;
		this.myPhotoWallEntities = myPhotoWallEntities;
		// absListView is an inherited field; getView reads its width to size each cell.
		this.absListView = gridView;
		this.mHandler = handler;
		mInflater = LayoutInflater.from(context);
		// The context must be a BaseActivity here and an ApplicationActivity in onItemClick, since
		// both casts are made on it.
		myApplication = ((BaseActivity) context).fetchApplication();
		InitScrollListener();
	}

	@Override
	public int getCount() {
		// A null list makes size() throw; the catch turns that into an empty grid of 0 cells.
		int count = 0;
		try {
			count = myPhotoWallEntities.size();
		} catch (Exception e) {
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the entry; callers that need the entity must index
		// myPhotoWallEntities themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MyPhotoWallEntity myPhotoWallEntity = myPhotoWallEntities
				.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gridview_img, null);
			viewHolder.imageView = (MyImageView) convertView
					.findViewById(R.id.gridview_Img);

			viewHolder.countText = (TextView) convertView
					.findViewById(R.id.count_text);

			viewHolder.frameLayout = (FrameLayout) convertView
					.findViewById(R.id.img_framlayout);
			viewHolder.imageViewShare = (ImageView) convertView
					.findViewById(R.id.isshare);
			viewHolder.textViewShare = (TextView) convertView
					.findViewById(R.id.sharePeopleCount);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Cell height is a third of the grid width minus 9dp converted to pixels. For example, a
		// 1080 px grid at density 3 gives 1080/3 - 27 = 333 px.
		viewHolder.frameLayout.getLayoutParams().height = this.absListView
				.getWidth()/3 - (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 9, context.getResources()
						.getDisplayMetrics());


		// The background depends on two things: more than one photo picks a _many drawable and
		// otherwise a _sing one, and status 0, 1 or 2 picks the variant. Any other status leaves
		// the background unchanged.
		if (myPhotoWallEntity.getPhotoCount() > 1) {
			if (myPhotoWallEntity.getShareStatus() == 0) {
				viewHolder.frameLayout
						.setBackgroundResource(R.drawable.photonoshare_many);
			} else if (myPhotoWallEntity.getShareStatus() == 1) {
				viewHolder.frameLayout
						.setBackgroundResource(R.drawable.photo_many);
			} else if (myPhotoWallEntity.getShareStatus() == 2) {
				viewHolder.frameLayout
						.setBackgroundResource(R.drawable.photoshareing_many);
			}
		} else {
			if (myPhotoWallEntity.getShareStatus() == 0) {
				viewHolder.frameLayout
						.setBackgroundResource(R.drawable.photonoshare_sing);
			} else if (myPhotoWallEntity.getShareStatus() == 1) {
				viewHolder.frameLayout
						.setBackgroundResource(R.drawable.photo_sing);
			} else if (myPhotoWallEntity.getShareStatus() == 2) {
				viewHolder.frameLayout
						.setBackgroundResource(R.drawable.photoshareing_sing);
			}
		}

		// The badge and label follow the same status: 0 and 2 share the share_no icon but get
		// different texts.
		if (myPhotoWallEntity.getShareStatus() == 0) {
			viewHolder.imageViewShare
					.setBackgroundResource(R.drawable.share_no);
			viewHolder.textViewShare.setText("未分享");
		} else if (myPhotoWallEntity.getShareStatus() == 1) {
			viewHolder.imageViewShare.setBackgroundResource(R.drawable.shared);
			viewHolder.textViewShare.setText("已分享");
		} else if (myPhotoWallEntity.getShareStatus() == 2) {
			viewHolder.imageViewShare
					.setBackgroundResource(R.drawable.share_no);
			viewHolder.textViewShare.setText("正在分享");
		}

		// Only shared entries use getPhotoCount. For status 0 and 2 the count comes from local
		// detail rows, queried once for the test and again for the text.
		if (myPhotoWallEntity.getShareStatus() == 1) {
			viewHolder.countText.setText("共" + myPhotoWallEntity.getPhotoCount()
					+ "张");
		} else {
			if (fetchLocalPhotoDetailCount(myPhotoWallEntity) != 0) {
				viewHolder.countText.setText("共"
						+ fetchLocalPhotoDetailCount(myPhotoWallEntity) + "张");
			} else {
				viewHolder.countText.setText("共0张");
				// A non-shared wall with no detail rows is deleted from the local table during
				// binding. It still stays in this list and shows 共0张 until the owner reloads.
				deleteLocalPhotoWall(myPhotoWallEntity);
			}

		}

		// Shared entries load the server thumbnail through InitUrl; all other statuses use the
		// local original file path.
		String url = "";
		if (myPhotoWallEntity.getShareStatus() == 1) {
			url = myApplication.InitUrl(myPhotoWallEntity.getFileThumbOnServer());
		}else {
			url = myPhotoWallEntity.getFileOriginOnLocal();
		}

		setImage(position, myPhotoWallEntity, viewHolder, url);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onItemClick(position);
			}

		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				onItemLongClick(position);
				return true;
			}
		});

		return convertView;
	}

	/**
	 * Tags the view with url + position so MainListViewAdapter.refreshImageView can find it later,
	 * then waits for the measure callback to set the image by content type. Type 1 loads the url,
	 * types 2 and 3 show fixed drawables, and other types leave the view as it is. An empty url
	 * sets neither the tag nor the listener.
	 */
	private void setImage(final int position, final MyPhotoWallEntity myPhotoWallEntity,
			final ViewHolder viewHolder, final String url) {
		if (!TextUtils.isEmpty(url)) {
			viewHolder.imageView.setTag(url + position);
			viewHolder.imageView
					.setOnMeasureListener(new MyImageView.OnMeasureListener() {

						@Override
						public void onMeasureSize(int width, int height) {
							// mPoint is shared by every cell, so it holds the size of whichever
							// cell measured last; getPoint returns it.
							mPoint.set(width, height);
							NativeImageLoader.getInstance().getBitmapFromMemCache(Global.fetchUrlDownName(url) + width + height );
							switch (myPhotoWallEntity.getContentType()) {
								case 1:
									if (viewHolder.imageView != null
											&& !TextUtils.isEmpty(url)) {
										viewHolder.imageView.setImageUrl(url);
									} else {
										viewHolder.imageView
												.setImageResource(R.drawable.friends_sends_pictures_no);
									}
									break;
								case 2:
									viewHolder.imageView
											.setImageResource(R.drawable.big_crame);
									break;
								case 3:
									viewHolder.imageView
											.setImageResource(R.drawable.big_picture);
									break;
								default:
									break;
							}
						}
					});
		}
	}


	private void onItemClick(int position) {
		// Any non-zero status (shared or in progress) opens PhotoWallDetailActivity; status 0
		// opens ChooseDetailActivity. In both cases the entry travels as the Global.ENTITY extra,
		// so MyPhotoWallEntity must be Serializable or Parcelable.
		if (myPhotoWallEntities.get(position).getShareStatus() != 0) {
			Intent intent = new Intent(context, PhotoWallDetailActivity.class);
			intent.putExtra(Global.ENTITY, myPhotoWallEntities.get(position));

			context.startActivity(intent);
			((ApplicationActivity) context).overridePendingTransitionIn();
		} else {
			Intent intent = new Intent(context, ChooseDetailActivity.class);
			intent.putExtra(Global.ENTITY, myPhotoWallEntities.get(position));

			context.startActivity(intent);
			((ApplicationActivity) context).overridePendingTransitionIn();
		}
	}

	private void onItemLongClick(int position) {
		showDialog(position);
	}

	public final class ViewHolder {

		private MyImageView imageView;// 图片
		private TextView countText;// 个数
		private FrameLayout frameLayout;
		private ImageView imageViewShare;
		private TextView textViewShare;
	}

	@Override
	public Point getPoint() {
		return mPoint;
	}

	/**
	 * Counts photoGroupDetail rows whose pid equals the entry id; the condition is built as a
	 * quoted string from getId().
	 */
	public int fetchLocalPhotoDetailCount(MyPhotoWallEntity myPhotoWallEntity) {
		return myApplication.fetchDBSQLite().getTableDataCount(
				myApplication.fetchDBSQLite().photoGroupDetail,
				"pid='" + myPhotoWallEntity.getId() + "'");
	}

	/**
	 * Removes the wall row itself, matched on column id.
	 */
	public void deleteLocalPhotoWall(MyPhotoWallEntity myPhotoWallEntity) {
		myApplication.fetchDBSQLite().deleteById(
				myApplication.fetchDBSQLite().myPhotoWall, "id",
				myPhotoWallEntity.getId());
	}

	/**
	 * Removes every detail row belonging to the wall, matched on column pid.
	 */
	public void deleteLocalPhotoWallDetail(MyPhotoWallEntity myPhotoWallEntity) {
		myApplication.fetchDBSQLite().deleteById(
				myApplication.fetchDBSQLite().photoGroupDetail, "pid",
				myPhotoWallEntity.getId());
	}

	/**
	 * 删除确认对话框：未分享的只删本地记录，已分享和正在分享的请求服务器删除
	 */
	private void showDialog(final int position) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
				.setTitle(R.string.hint)
				.setMessage(R.string.delete_message_phtot)
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stored in a field so deleteMyPhotoWall's onFinish can dismiss it later;
						// the local-only branch below dismisses it at once.
						messageDialog = new MessageDialog(context, "正在删除..", true);
						messageDialog.show();

						// Details are removed before the wall row. Shared and in-progress (status 2)
						// walls are deleted on the server first.
						if (myPhotoWallEntities.get(position).getShareStatus() == 0) {
							deleteLocalPhotoWallDetail(myPhotoWallEntities
									.get(position));
							deleteLocalPhotoWall(myPhotoWallEntities
									.get(position));
							// Handler.sendMessage may be called from any thread; the message is
							// handled on the handler's own looper.
							new Thread(new Runnable() {
								@Override
								public void run() {
									Message msg = new Message();
									msg.what = 999;
									mHandler.sendMessage(msg);
								}
							}).start();

							messageDialog.dismiss();
							ToastMessage.getInstance().showToast(context, "删除完成");
						} else {
							deleteMyPhotoWall(position);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alertDialog.show();
	}

	/**
	 * Sends a GET with action deleteShareFile, the login uid, the entry id and type 1 to the
	 * delPhotoWall URL. Local rows are removed only after the server reports success. onFinish
	 * dismisses messageDialog, so showDialog must have created it before this runs.
	 */
	private void deleteMyPhotoWall(final int position) {
		Map<String, String> map = new HashMap<>();
		map.put("action", "deleteShareFile");
		map.put("uid", myApplication.getLoginInfoEntity().getUid());
		map.put("id", myPhotoWallEntities.get(position).getId());
		map.put("type", "1");
		String url = myApplication
				.InitUrl(myApplication.fetchWebAPI().delPhotoWall);
		myApplication.fetchWebAPI().getGetEntity(url, map,
				new APIResponse<String>(context) {

					@Override
					public void onSuccess(String result) {
						deleteLocalPhotoWallDetail(myPhotoWallEntities
								.get(position));
						deleteLocalPhotoWall(myPhotoWallEntities.get(position));
						new Thread(new Runnable() {
							@Override
							public void run() {
								Message msg = new Message();
								msg.what = 999;
								mHandler.sendMessage(msg);
							}
						}).start();
						ToastMessage.getInstance().showToast(context, "删除完成");
					}

					@Override
					public void onFailure(String result) {
						// Only replies containing tooLong or noPower produce a toast; any other
						// failure just closes the progress dialog in onFinish.
						if (result.contains("tooLong")) {
							ToastMessage.getInstance().showToast(context,
									"时间太久，无法删除");
						}
						if (result.contains("noPower")) {
							ToastMessage.getInstance().showToast(context,
									"非本账号分享，无法删除");
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						messageDialog.dismiss();
					}

				});
	}

	/**
	 * Left empty here; images inside the nested grids are reloaded by
	 * MainListViewAdapter.refreshImageView, which looks them up by the tags setImage sets.
	 */
	@Override
	protected void refreshImageView(AbsListView view, int firstVisibleItem,
			int visibleItemCount) {
	}
}

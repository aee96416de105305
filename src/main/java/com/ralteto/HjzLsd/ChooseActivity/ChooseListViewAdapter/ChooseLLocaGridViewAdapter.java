/*
 * Fills a grid with thumbnails for one group of photos or videos. getView reuses or inflates a
 * cell, sets its frame height from the grid width, shows the photo count and picks either a local
 * file path or a server thumbnail URL. The image is only loaded once the cell's image view reports
 * its measured size, and that size is stored in mPoint, which getPoint gives to the enclosing list
 * adapter. A click opens ChooseDetailActivity with the cell's entity, so the context must be an
 * ApplicationActivity.
 */
package com.ralteto.HjzLsd.ChooseActivity.ChooseListViewAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.ralteto.HjzLsd.ChooseActivity.Activity.ChooseDetailActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.Global.MyApplication;
import com.ralteto.HjzLsd.MainActivity.Entity.MyPhotoWallEntity;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.MyImageView;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;
import com.lorsalin.framelibs.Global.AbstractClass.MyBaseAdapter;
import com.lorsalin.framelibs.Global.Other.NativeImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseLLocaGridViewAdapter extends MyBaseAdapter {

	public final class ViewHolder {
		private MyImageView imageView;
		private TextView textView;
		private FrameLayout frameLayout;
	}

	/**
	 * Starts at 0,0 and is overwritten by every cell's measure callback, so it holds the size of
	 * whichever cell measured last.
	 */
	private Point mPoint = new Point(0, 0);
	private List<MyPhotoWallEntity> entities = new ArrayList<MyPhotoWallEntity>();
	private LayoutInflater mInflater;
	private Context context;
	private MyApplication myApplication;

	/**
	 * The context is cast to ApplicationActivity here and in onItemClick, so any other Context
	 * type throws ClassCastException.
	 */
	public ChooseLLocaGridViewAdapter(Context context, List<MyPhotoWallEntity> entities,
			GridView mGridView) {
		this.context = context;
		this.entities = entities;
		this.absListView = mGridView;
		mInflater = LayoutInflater.from(context);
		myApplication = (MyApplication) ((ApplicationActivity) context)
				.fetchApplication();
		InitScrollListener();
	}

	@Override
	protected void refreshImageView(AbsListView view, int start, int end) {

	}

	@Override
	public int getCount() {
		return entities.size();
	}

	/**
	 * Returns the position, not the entity, so callers must index entities themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MyPhotoWallEntity entity = entities.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.choose_gridview_item, null);
			viewHolder.imageView = (MyImageView) convertView
					.findViewById(R.id.choose_gridview_Img);
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.choose_count_text);
			viewHolder.frameLayout = (FrameLayout) convertView
					.findViewById(R.id.choose_grid_frame);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Ten dp converted to pixels; at density 2.0 that is 20 px, so a 720 px wide grid gives a
		// frame height of 720/2-20 = 340.
		int margin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		viewHolder.frameLayout.getLayoutParams().height = absListView.getWidth()/2-margin;
		viewHolder.textView.setText("共" + entity.getPhotoCount() + "张");
		// A count above one gets the stacked background, and zero or one gets the single one.
		if (entity.getPhotoCount() > 1) {
			viewHolder.frameLayout.setBackgroundResource(R.drawable.photonoshare_many);
		} else {
			viewHolder.frameLayout.setBackgroundResource(R.drawable.photonoshare_sing);
		}
		final String url;
		// The local original is used only when its path is non-empty and the file exists;
		// otherwise the server thumbnail path goes through InitUrl.
		if (!Global.getInstance().isEmpty(entity.getFileOriginOnLocal())
				&& new File(entity.getFileOriginOnLocal()).exists()) {
			url = entity.getFileOriginOnLocal();
		} else {
			url = myApplication.InitUrl(entity.getFileThumbOnServer());
		}
		setImageView(position, entity, viewHolder, url);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(position);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		return convertView;
	}

	private void setImageView(final int position,
			final MyPhotoWallEntity entity, final ViewHolder viewHolder,
			final String url) {
		// With an empty url nothing is changed, so a recycled cell keeps its earlier tag, listener
		// and image.
		if (!TextUtils.isEmpty(url)) {
			// The tag is url plus position, for example "a.jpg" at position 3 gives "a.jpg3";
			// ChooseListViewAdapter.refreshImageView looks views up by this same key.
			viewHolder.imageView.setTag(url + position);
			viewHolder.imageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
					Bitmap bm = NativeImageLoader.getInstance()
							.getBitmapFromMemCache(
									Global.fetchUrlDownName(url) + width + height);
					switch (entity.getContentType()) {
					case 1:
						if (viewHolder.imageView != null
								&& !TextUtils.isEmpty(url)) {
							viewHolder.imageView.setImageUrl(url);
						}
						break;
					// For videos, a remote url always shows the camera placeholder, and a local
					// file uses the cached bitmap only if one exists.
					case 2:
						if (url.contains("http://")) {
							viewHolder.imageView
									.setImageResource(R.drawable.big_crame);
						} else {
							if (bm != null) {
								viewHolder.imageView.setImageBitmap(bm);
							} else {
								viewHolder.imageView
										.setImageResource(R.drawable.big_crame);
							}
						}
						break;
					case 3:
						viewHolder.imageView
								.setImageResource(R.drawable.big_picture);
						break;
					// Any other content type leaves the image as it was.
					default:
						break;
					}
				}
			});
		}
	}

	private void onItemClick(final int position) {
			Intent intent = new Intent(context, ChooseDetailActivity.class);
			intent.putExtra(Global.ENTITY, entities.get(position));
			// The transition is applied right after startActivity, on the same activity.
			context.startActivity(intent);
			((ApplicationActivity) context)
					.overridePendingTransitionIn();
	}

	@Override
	public Point getPoint() {
		return mPoint;
	}
}

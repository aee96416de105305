/*
 * Binds a list of photo-wall entries to a grid, one cell per entry showing a photo count, share
 * text and a thumbnail, and opens the detail screen when a cell is tapped. getView fills a new or
 * recycled cell through its ViewHolder, then hands the image to setImageView, which waits for the
 * image view to report its measured size before choosing what to show. The last measured size is
 * kept in mPoint and returned by getPoint. Each thumbnail view is tagged with its URL plus its
 * list index, which is the key the row adapter uses to find it again.
 */
package com.ralteto.HjzLsd.ChildMainActivity.Adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.Global.MyApplication;
import com.ralteto.HjzLsd.MainActivity.Entity.MyPhotoWallEntity;
import com.ralteto.HjzLsd.PhotoWallDetailActivity.Activty.PhotoWallDetailActivity;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.MyImageView;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;
import com.lorsalin.framelibs.Global.AbstractClass.MyBaseAdapter;
import com.lorsalin.framelibs.Global.Other.NativeImageLoader;

import java.io.Serializable;
import java.util.List;

public class ChildShareAdapter extends MyBaseAdapter{

	private Context context;
	private List<MyPhotoWallEntity> entities;
	private LayoutInflater mInflater;
	/**
	 * Overwritten by every cell measurement, so it holds the size of whichever cell was measured
	 * last.
	 */
	private Point mPoint = new Point(0, 0);
	private MyApplication myApplication;
	
	
	public ChildShareAdapter(Context context,List<MyPhotoWallEntity> entities,GridView gridView) {
		this.context=context;
		this.entities=entities;
		this.absListView=gridView;
		mInflater=LayoutInflater.from(context);
		// The context must be an ApplicationActivity whose application is a MyApplication,
		// otherwise these casts throw ClassCastException.
		myApplication=(MyApplication) ((ApplicationActivity)context).fetchApplication();
		this.InitScrollListener();
	}


	@Override
	protected void refreshImageView(AbsListView view, int Start, int End) {
		
	}


	@Override
	public Point getPoint() {
		return mPoint;
	}


	@Override
	public int getCount() {
		return entities.size();
	}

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
		final MyPhotoWallEntity entity=entities.get(position);
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.childshareadapter_item, null);
			holder.imageView=(MyImageView) convertView.findViewById(R.id.childshare_Img);
			holder.childCountText=(TextView) convertView.findViewById(R.id.chiled_count_text);
			holder.frameLayout=(FrameLayout) convertView.findViewById(R.id.childshare_framelayout);
			holder.textViewShare=(TextView) convertView.findViewById(R.id.child_shareword);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Cell height is a third of the screen width minus 12, e.g. a 1080-wide screen gives 360 -
		// 12 = 348.
		holder.frameLayout.getLayoutParams().height = (Global.getScreenWidth(context) / 3 - 12);
		holder.childCountText.setText("共"+entity.getPhotoCount()+"张");
		holder.textViewShare.setText(entity.getShareWord());
		final String url = myApplication.InitUrl(entity.getFileThumbOnServer());	
		setImageView(position,entity, holder, url);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,PhotoWallDetailActivity.class);
				// The entity is re-read from the list at click time and passed as a Serializable
				// extra, so MyPhotoWallEntity must implement Serializable for this cast to
				// succeed.
				intent.putExtra(Global.ENTITY, (Serializable)entities.get(position));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * 给imageV赋值
	 * @param position
	 * @param entity
	 * @param holder
	 * @param url
	 */
	private void setImageView(final int position,final MyPhotoWallEntity entity,final ViewHolder holder,final String url){
		if (!TextUtils.isEmpty(url)) {
			// The tag is the URL followed by this index in the images list;
			// ChildShareListViewAdapter.refreshImageView rebuilds the same string to find this
			// view.
			holder.imageView.setTag(url + position);
			holder.imageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {

				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);

					// The key joins the downloaded file name with width and height, e.g. a 300 by
					// 200 view appends "300200".
					String key = Global.fetchUrlDownName(url) + width + height;
					NativeImageLoader.getInstance().getBitmapFromMemCache(key);

					// Type 1 loads the thumbnail URL, types 2 and 3 show fixed drawables, and any
					// other type leaves the current image unchanged.
					switch (entity.getContentType()) {
					case 1:
						if (holder.imageView == null
								|| TextUtils.isEmpty(url)) {
							holder.imageView.setImageResource(R.drawable.friends_sends_pictures_no);
						} else {
							holder.imageView.setImageUrl(url);
						}
						break;
					case 2:
						holder.imageView.setImageResource(R.drawable.big_crame);
						break;
					case 3:
						holder.imageView.setImageResource(R.drawable.big_picture);
						break;
					default:
						break;
					}

				}
			});
		}
	}

	 /**
     * ViewHoler
     */
    public final class ViewHolder {
    	private TextView childCountText;
        private MyImageView imageView;
        private TextView textViewShare;
        private ImageView stuInfoImage;
        private FrameLayout frameLayout;
    }
}

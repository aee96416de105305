/*
 * Shows one ViewPager page per FileEntity. Each page waits until its MImageView reports a measured
 * size before it loads anything. Type 1 entries load a picture: remote paths show a progress ring,
 * and local paths are read from storage. Types 2 and 3 show a play button that opens
 * PlayVideoActivity with the entry's path, and only type 2 also gets a video thumbnail. mPoint
 * holds the screen size, read once when the adapter is built, and both image loaders use it as
 * their target size.
 */
package com.ralteto.HjzLsd.CameraActivity.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralteto.HjzLsd.CameraActivity.Activity.PlayVideoActivity;
import com.ralteto.HjzLsd.CameraActivity.Entity.FileEntity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.MImageView;
import com.lorsalin.framelibs.CustomControl.RoundProgressBar;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;
import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.Global.Other.AsyncImageLoader;
import com.lorsalin.framelibs.Global.Other.NativeImageLoader;

import java.util.ArrayList;

public class FileManagerPagerAdapter extends PagerAdapter {
	private Context context;
	private Point mPoint = new Point(0,0);
	private ArrayList<FileEntity> entities;
	/**
	 * The context must be an ApplicationActivity, or the cast below throws ClassCastException. The
	 * entities list is kept by reference, so the caller's later edits show up after
	 * notifyDataSetChanged.
	 */
	public FileManagerPagerAdapter(Context context,ArrayList<FileEntity> entities,ViewPager customGallery) {
		this.context = context;
	
		this.entities = entities;
		mPoint.set(((ApplicationActivity)this.context).getScreenWidth(), ((ApplicationActivity)this.context).getScreenHeight());
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	/**
	 * Returns the adapter's own Point, so a caller that changes it also changes the size used by
	 * later image loads.
	 */
	public Point getmPoint() {
		return mPoint;
	}

	
	@Override
	public Object instantiateItem(ViewGroup container,  final int position) {
		ActionActivity actionActivity = new ActionActivity(context, R.layout.file_manager_item, null);
		View convertView = actionActivity.getView();
		final MImageView mImageView = (MImageView)actionActivity.findViewById(R.id.gallery_item_iv);
		final RoundProgressBar mGalleryItemPB = (RoundProgressBar)actionActivity.findViewById(R.id.galleryItemPB);
		final ImageView playIV = (ImageView)actionActivity.findViewById(R.id.playIV);
		final String path = entities.get(position).getPath();
		// The entity is read again at measure time, so the page reflects the list as it is at that
		// moment. Any type other than 1, 2 or 3 leaves the page as the layout inflated it.
		mImageView.setOnMeasureListener(new MImageView.OnMeasureListener() {	
			@Override
			public void onMeasureSize(final int width, int height) {
				switch (entities.get(position).getType()) {
				case 1:
					playIV.setVisibility(View.GONE);
					loadingImage(position,mImageView, mGalleryItemPB);
					break;
				case 2:
					playIV.setVisibility(View.VISIBLE);
					mGalleryItemPB.setVisibility(View.GONE);
					playIV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, PlayVideoActivity.class);
					    	intent.putExtra("url", path);
					    	context.startActivity(intent);
						}
					});
					// Asks for a square thumbnail, width by width, because only the measured width
					// is used.
					Bitmap bitmap = Global.getInstance().getVideoThumbnail(path,width, width, MediaStore.Images.Thumbnails.MICRO_KIND);
					mImageView.setImageBitmap(bitmap);
					break;
				// Type 3 shows the play button but sets no thumbnail, so the image view keeps
				// whatever the layout gives it.
				case 3:
					playIV.setVisibility(View.VISIBLE);
					mGalleryItemPB.setVisibility(View.GONE);
					playIV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, PlayVideoActivity.class);
					    	intent.putExtra("url", path);
					    	context.startActivity(intent);
								
						}
					});
					break;
				}	
			}
		});
		container.addView(convertView);
		return convertView;
	}
	private void loadingImage(int position,final MImageView mImageView,final RoundProgressBar mGalleryItemPB){
		if(entities.get(position).getPath().matches("https?://.*")){
			AsyncImageLoader.getInstance().fetchBitmap(context, mPoint, entities.get(position).getPath(), new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl,String path) {
					mImageView.setImageBitmap(bitmap);
					mGalleryItemPB.setVisibility(View.GONE);
					
				}	
				@Override
				public void progress(String url, int current, int fileSize) {
					mGalleryItemPB.setProgress(current);
					if (current == fileSize) {
						mGalleryItemPB.setVisibility(View.GONE);
					}
				}
			}, false);
		}else {
			// Local files have no download progress, so the ring is hidden before loading starts.
			mGalleryItemPB.setVisibility(View.GONE);
			NativeImageLoader.getInstance().loadNativeImage(entities.get(position).getPath(), mPoint, new NativeImageLoader.NativeImageCallBack() {		
				@Override
				public void onImageLoader(Bitmap bitmap, String path) {
					mImageView.setImageBitmap(bitmap);
				}
			}, false);
		}
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem returned, which matches the identity test in
		// isViewFromObject.
		container.removeView((View)object);
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object; 
	}
	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so
		// type or path changes always show.
		return POSITION_NONE;
	}
}

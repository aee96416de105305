/*
 * Supplies ViewPager pages for the image paths held by the shared application object, with the
 * page count read from that list. Each page is inflated from a layout holding an image view and a
 * round progress bar. Loading starts only when the image view reports its measured size; that size
 * is stored in one Point shared by every page and passed to the loaders as the target size. Paths
 * starting with "http" go through the asynchronous network loader with progress updates, and other
 * paths go through the local image loader. Returning POSITION_NONE makes the pager rebuild every
 * page after notifyDataSetChanged.
 */
package com.lorsalin.framelibs.Global.Phone.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalin.framelibs.CustomControl.MImageView;
import com.lorsalin.framelibs.CustomControl.RoundProgressBar;
import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;
import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.Global.Other.AsyncImageLoader;
import com.lorsalin.framelibs.Global.Other.NativeImageLoader;
import com.lorsalin.framelibs.R;

public class MyGalleryAdapter extends PagerAdapter {
    private Context context;
    private BaseApplication baseApplication;
    /**
     * Holds the size last reported by any page's image view, because each measure callback
     * overwrites it; the preview activity reads it through getmPoint to build cache keys.
     */
    private Point mPoint = new Point(0, 0);
    private ViewPager customGallery;

    public MyGalleryAdapter(Context context, BaseApplication baseApplication) {
        this.context = context;
        this.baseApplication = baseApplication;
    }

    public MyGalleryAdapter(Context context, BaseApplication baseApplication, ViewPager customGallery) {
        this.context = context;
        this.baseApplication = baseApplication;
        this.customGallery = customGallery;
    }

    @Override
    public int getCount() {
        // Reads the count from the shared list on each call, so deletions made elsewhere show up
        // after notifyDataSetChanged.
        return baseApplication.fetchListPathCount();
    }

    public Point getmPoint() {
        return mPoint;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // $ wraps the inflated galleryitem layout; its root view becomes the page, and its
        // children are found through it.
        ActionActivity $ = new ActionActivity(context, R.layout.galleryitem, null);
        View convertView = $.getView();
        final MImageView mImageView = (MImageView) $.findViewById(R.id.gallery_item_iv);
        final RoundProgressBar mGalleryItemPB = (RoundProgressBar) $.findViewById(R.id.galleryItemPB);
        // Loading waits for this callback so the loaders get the real display size; each call
        // stores the size and starts a new load for this position.
        mImageView.setOnMeasureListener(new MImageView.OnMeasureListener() {
            @Override
            public void onMeasureSize(int width, int height) {
                mPoint.set(width, height);
                loadingImage(position, mImageView, mGalleryItemPB);
            }
        });
        // The page is added here and removed again in destroyItem; isViewFromObject relies on the
        // returned object being this same view.
        container.addView(convertView);
        return convertView;
    }

    /**
     * 添加图片到图片浏览框中,该方法为异步加载图片
     */
    private void loadingImage(int position, final MImageView mImageView, final RoundProgressBar mGalleryItemPB) {
        // A path beginning with "http" is treated as remote; any other string goes to the local
        // loader.
        if (baseApplication.fetchListPath().get(position).startsWith("http")) {
            AsyncImageLoader.getInstance().fetchBitmap(context, mPoint, baseApplication.fetchListPath().get(position), new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap bitmap, String imageUrl, String path) {
                    mImageView.setImageBitmap(bitmap);
                    mGalleryItemPB.setVisibility(View.GONE);
                }

                @Override
                public void progress(String url, int current, int fileSize) {
                    mGalleryItemPB.setProgress(current);
                    // The bar hides once the reported amount equals the file size, or earlier when
                    // imageLoaded delivers the bitmap.
                    if (current == fileSize) {
                        mGalleryItemPB.setVisibility(View.GONE);
                    }
                }
            }, false);
        } else {
            // Local loads report no progress, so the bar is hidden before loading starts.
            mGalleryItemPB.setVisibility(View.GONE);
            NativeImageLoader.getInstance().loadNativeImage(baseApplication.fetchListPath().get(position), mPoint, new NativeImageLoader.NativeImageCallBack() {

                @Override
                public void onImageLoader(Bitmap bitmap, String path) {
                    mImageView.setImageBitmap(bitmap);
                }
            }, false);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as stale, so after a deletion all pages are destroyed and
        // rebuilt from the shorter list.
        return POSITION_NONE;
    }
}

/*
 * Shows a list of image URLs as grid cells and adds one trailing "add" cell after them. getCount
 * reports one more cell than the list holds, and getView gives the last position an add button
 * that opens an import dialog, unless the application's IsMaxCount(0) returns true. Every other
 * position loads its URL and, when clicked, opens a preview activity with its index. Every
 * activity started here uses request code 1110. The context must be an Activity, and for the add
 * button an ApplicationActivity.
 */
package com.ralteto.HjzLsd.MainActivity.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.CustomImageImportDialog;
import com.lorsalin.framelibs.CustomControl.MyImageView;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;
import com.lorsalin.framelibs.Global.Phone.CameraActivity;
import com.lorsalin.framelibs.Global.Phone.ImagePreViewActivity;
import com.lorsalin.framelibs.Global.Phone.ImportImageActivity;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	private AbsListView absListView;
	private Context context;
	private List<String> list;
	/**
	 * Holds the last size reported by any cell's image view measure listener.
	 */
	private Point mPoint = new Point(0, 0);

	/**
	 * The generic parameter accepts any AbsListView; the adapter only reads its width.
	 */
	public <T extends AbsListView> CommentAdapter(Context context, List<String> list, T mGridView) {
		this.list = list;
		this.absListView = mGridView;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// One more than the URL count because of the add cell: 3 URLs give 4 cells, and position 3
		// is the add button.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.comment_gridview_layout, null);
			// The image is looked up by commentReIV in the shared layout; this adapter binds no
			// text view.
			holder.commentIV = (MyImageView) convertView.findViewById(R.id.commentReIV);
			holder.commentLinearLayout = (FrameLayout) convertView.findViewById(R.id.commentLinearLayout);
			holder.commentIV.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Cells are a quarter of the grid's width, so a 720 px grid gives 180 px tall cells.
		holder.commentLinearLayout.getLayoutParams().height = absListView.getWidth()/4;
		holder.commentIV.setImageResource(R.drawable.friends_sends_pictures_no);
		// Listeners are set again on each bind, so a recycled view always gets the action for its
		// current position.
		if (position == getCount() - 1) {
			holder.commentIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog opens only when IsMaxCount(0) returns false; otherwise the click
					// does nothing.
					if (!((ApplicationActivity)context).fetchApplication().IsMaxCount(0)) {
						CustomImageImportDialog customDialog = new CustomImageImportDialog(context);
						customDialog.setOnInterfaceClick(new CustomImageImportDialog.OnInterfaceClick() {
							@Override
							public void onCamera() {
								Intent intent = new Intent(context, CameraActivity.class);
								((Activity) context).startActivityForResult(intent, 1110);
							}
							@Override
							public void onImportImage() {
								Intent intent = new Intent(context, ImportImageActivity.class);
								((Activity) context).startActivityForResult(intent, 1110);
							}
						});
						customDialog.show();
					}
				}
			});
			// The add icon replaces the placeholder set just above.
			holder.commentIV.setImageDrawable(context.getResources().getDrawable(R.drawable.qzone_album_btn_add));
		} else {
			String imgUrl = list.get(position);
			// The image view is tagged with its URL before loading starts.
			holder.commentIV.setTag(imgUrl);
			holder.commentIV.setImageUrl(imgUrl);
			holder.commentIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ImagePreViewActivity.class);
					// The preview gets the index into the URL list, not the URL itself.
					intent.putExtra("position",position);
					((Activity) context).startActivityForResult(intent, 1110);
				}
			});
		}
		return convertView;
	}

	public final class ViewHolder {
		private MyImageView commentIV;
		private FrameLayout commentLinearLayout;
	}
}

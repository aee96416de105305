/*
 * Shows shared items grouped by date, one row per group, with a date label and a nested grid in
 * each row. getView builds a new ChooseLLocaGridViewAdapter on every bind and keeps the latest one
 * in a field; refreshImageView uses that adapter's measured size for local video thumbnails.
 * refreshImageView goes over the visible rows, finds each item's image view by the url-plus-index
 * tag the grid adapter set, and loads it by content type. The labels depend on the static day,
 * which isYesterday overwrites and every instance shares.
 */
package com.ralteto.HjzLsd.ChooseActivity.ChooseListViewAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralteto.HjzLsd.DateUtils.DateUtil;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.Global.MyApplication;
import com.ralteto.HjzLsd.MainActivity.Entity.GroupingEntity;
import com.ralteto.HjzLsd.MainActivity.Entity.MyPhotoWallEntity;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.MyImageView;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;
import com.lorsalin.framelibs.Global.AbstractClass.MyBaseAdapter;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class ChooseListViewAdapter extends MyBaseAdapter {

	public final class ViewHolder {
		private TextView dateText, sText, timeText;
		private GridView gridView;
	}

	private List<GroupingEntity> groupingEntities;
	private LayoutInflater mInflater;
	private Context context;
	private MyApplication myApplication;
	private ChooseLLocaGridViewAdapter chooseLLocaGridViewAdapter;
	/**
	 * Whole days from the last parsed share date's midnight to now; getView sets it through
	 * isYesterday before reading it.
	 */
	private static int day = 0;

	public ChooseListViewAdapter(Context context,
			List<GroupingEntity> groupingEntities, ListView mListView) {
		this.context = context;
		this.groupingEntities = groupingEntities;
		this.absListView = mListView;
		mInflater = LayoutInflater.from(context);
		myApplication = (MyApplication) ((ApplicationActivity) context)
				.fetchApplication();
		InitScrollListener();
	}

	@Override
	protected void refreshImageView(AbsListView view, int start, int end) {
		// start and end are both inclusive and index groupingEntities directly, so both must be
		// valid row positions.
		for (int i = start; i <= end; i++) {
			for (MyPhotoWallEntity entity : groupingEntities.get(i)
					.getMyPhotoEntities()) {
				String url;
				if (new File(entity.getFileOriginOnLocal()).exists()) {
					url = entity.getFileOriginOnLocal();
				} else {
					url = myApplication.InitUrl(entity.getFileThumbOnServer());
				}
				// indexOf gives the first equal entity, so duplicate entities in a group all map
				// to the first one's tag.
				MyImageView myImageView = (MyImageView) absListView.findViewWithTag(url
						+ groupingEntities.get(i).getMyPhotoEntities()
						.indexOf(entity));
				// An entity with no view found is skipped.
				if (myImageView == null) {
					continue;
				}
				switch (entity.getContentType()) {
				case 1:
					if (myImageView != null && !TextUtils.isEmpty(url)) {
						myImageView.setImageUrl(url);
					}
					break;
				case 2:
					if (url.contains("http://")) {
						myImageView.setImageUrl(url);
					} else {
						// The size comes from the most recently built grid adapter, so at least
						// one row must have been bound before this runs.
						Bitmap bm = Global
								.getInstance()
								.getVideoThumbnail(
										url,
										chooseLLocaGridViewAdapter.getPoint().x,
										chooseLLocaGridViewAdapter.getPoint().y,
										MediaStore.Video.Thumbnails.MICRO_KIND);
						if (bm != null) {
							myImageView.setImageBitmap(bm);
						} else {
							myImageView.setImageResource(R.drawable.big_crame);
						}
					}
					break;
				case 3:
					myImageView.setImageResource(R.drawable.big_picture);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public Point getPoint() {
		// No size is provided here, so callers of getPoint must handle null.
		return null;
	}

	@Override
	public int getCount() {
		return groupingEntities.size();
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
		final GroupingEntity groupingEntity = groupingEntities.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.choose_listview_item, null);
			viewHolder.dateText = (TextView) convertView
					.findViewById(R.id.choose_c_date);
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.choose_c_time);
			viewHolder.sText = (TextView) convertView.findViewById(R.id.choose_s);
			viewHolder.gridView = (GridView) convertView
					.findViewById(R.id.chooseAct_grid);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String date = DateUtil.getCurrentDate();
		// If shareDateTime has the form yyyy-MM-dd HH:mm, the tokens are year, month, day, hour
		// and minute; the date labels read the first three.
		String dateTime = groupingEntity.getShareDateTime().replace(" ", ":");
		List<String> dateName = stringTokenizer(dateTime);
		List<String> sysDateName = stringTokenizer(date);
		try {
			// Only the side effect on day is used; if parsing fails, day keeps the value left by
			// the previously bound row.
			isYesterday(groupingEntity.getShareDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Every row sets its date labels, so no row keeps the text a recycled view already held.
		if (position == 0) {
			// Today means year, month and day match those of the current date.
			if (dateName.subList(0, 3).equals(sysDateName.subList(0, 3))) {
				viewHolder.dateText.setText("今天");
				viewHolder.timeText.setText(dateName.get(1) + "/"
						+ dateName.get(2));
			} else if (day >= 1 && day < 2) {
				viewHolder.dateText.setText("昨天");
				viewHolder.timeText.setText(dateName.get(1) + "/"
						+ dateName.get(2));
			} else {
				// Older dates show month/day on top and the year below.
				viewHolder.dateText.setText(dateName.get(1) + "/"
						+ dateName.get(2));
				viewHolder.timeText.setText(dateName.get(0));
			}
		} else {
			if (dateName.subList(0, 3).equals(sysDateName.subList(0, 3))) {
				viewHolder.dateText.setText("今天");
				viewHolder.timeText.setText(dateName.get(1) + "/"
						+ dateName.get(2));
			} else if (day >= 1 && day < 2) {
				viewHolder.dateText.setText("昨天");
				viewHolder.timeText.setText(dateName.get(1) + "/"
						+ dateName.get(2));
			} else {
				viewHolder.dateText.setText(dateName.get(1) + "/"
						+ dateName.get(2));
				viewHolder.timeText.setText(dateName.get(0));
			}
		}
		// A new grid adapter is built on every bind, and the field is replaced each time.
		chooseLLocaGridViewAdapter = new ChooseLLocaGridViewAdapter(context,
				groupingEntity.getMyPhotoEntities(), viewHolder.gridView);
		viewHolder.gridView.setAdapter(chooseLLocaGridViewAdapter);
		return convertView;
	}

	/**
	 * Any of _ - / : or space splits the string and empty tokens are dropped, so an empty string
	 * gives an empty list; the subList(0, 3) calls in getView need at least three tokens.
	 */
	public List<String> stringTokenizer(String DATE) {
		List<String> dateNames = new ArrayList<String>();
		String split = "_-/: ";
		StringTokenizer token = new StringTokenizer(DATE, split);
		while (token.hasMoreTokens()) {
			dateNames.add(token.nextToken());
		}
		return dateNames;
	}

	/**
	 * The date parses as local midnight, and the millisecond difference divided by 86,400,000 is
	 * truncated, so a future date gives zero or a negative value; text that does not start with
	 * yyyy-MM-dd throws ParseException.
	 */
	public static int isYesterday(String date) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Date current = new Date();
		Date shareTime = f.parse(date);
		long time = current.getTime() - shareTime.getTime();
		day = new Long(time / (1000 * 60 * 60 * 24)).intValue();
		return day;
	}
}

/*
 * Shows shared photos grouped by share date: each list row holds a date header and an inner grid
 * backed by a fresh ChildShareAdapter over that row's images. getView splits the share date and
 * today's date into tokens with stringTokenizer and calls isYesterday, which stores the day
 * difference in the static field day; the first two rows then read that field to label the header
 * as today or yesterday. refreshImageView, called for a visible row range, finds each thumbnail
 * view by the URL-plus-index tag that ChildShareAdapter sets and fills it by content type.
 */
package com.ralteto.HjzLsd.ChildMainActivity.Adpter;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralteto.HjzLsd.ChildMainActivity.Entity.ChildShareTimeEntity;
import com.ralteto.HjzLsd.DateUtils.DateUtil;
import com.ralteto.HjzLsd.Global.MyApplication;
import com.ralteto.HjzLsd.MainActivity.Entity.MyPhotoWallEntity;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.MyGridView;
import com.lorsalin.framelibs.CustomControl.MyImageView;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;
import com.lorsalin.framelibs.Global.AbstractClass.MyBaseAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class ChildShareListViewAdapter extends MyBaseAdapter{ 
	private Context context;
	private List<ChildShareTimeEntity> entities;
	private LayoutInflater mInflater;
	private ChildShareAdapter childShareAdapter;
	private MyApplication myApplication;
	/**
	 * Static, so it is shared by every instance and holds only the result of the latest
	 * isYesterday call.
	 */
	private static int day=0;
	
	public ChildShareListViewAdapter(Context context,List<ChildShareTimeEntity> entities,ListView listView) {
		this.context=context;
		this.entities=entities;
		this.absListView=listView;
		this.mInflater=LayoutInflater.from(context);
		myApplication= (MyApplication) ((ApplicationActivity)context).fetchApplication();
		this.InitScrollListener();
		
	}


	/**
	 * imageView 
	 */
	@Override
	protected void refreshImageView(AbsListView view, int mStart, int mEnd) {
		// Rows mStart to mEnd are both included, so mEnd must be a valid index into entities.
		for (int i = mStart; i <= mEnd; i++) {
			for(final MyPhotoWallEntity entity:entities.get(i).getImages()){
				final String url = myApplication.InitUrl(entity.getFileThumbOnServer());
				// indexOf returns the first equal element, so an entity listed twice is looked up
				// at its first index both times.
				MyImageView mImageView = (MyImageView) absListView.findViewWithTag(url + entities.get(i).getImages().indexOf(entity));
				if (mImageView == null) {
					// Only this image is skipped; later images and rows still refresh.
					continue;
				}
				switch (entity.getContentType()) {
				case 1:
					if (mImageView == null
							|| TextUtils.isEmpty(url)) {
						
						mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
					} else {
						mImageView.setImageUrl(url);
					}
					break;
				case 2:
					mImageView.setImageResource(R.drawable.big_crame);
					break;
				case 3:
					mImageView.setImageResource(R.drawable.big_picture);
					break;
				default:
					break;
				}
			}
		}
	}
	@Override
	public Point getPoint() {
		// This adapter tracks no measured size; the grid adapter does.
		return null;
	}
	

	/**
	 * 获取总数
	 */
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildShareTimeEntity entity=entities.get(position);
		String date=DateUtil.getCurrentDate();
		ViewHolder holder ;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.childshare_listview, null);
			holder.dateText=(TextView) convertView.findViewById(R.id.childshare_time);
			holder.timeText=(TextView) convertView.findViewById(R.id.childshare_data);
			holder.gridView=(MyGridView) convertView.findViewById(R.id.child_share);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder) convertView.getTag();
		}
		// A new grid adapter is built on every getView call, including for recycled rows; the
		// field keeps only the latest one.
		childShareAdapter=new ChildShareAdapter(context, entity.getImages(), holder.gridView);
		holder.gridView.setAdapter(childShareAdapter);
		
		List<String> list=stringTokenizer(entity.getShareDate());
		List<String> strings=stringTokenizer(date);
		// Must run before the day checks below; if parsing fails, day keeps the value from the
		// previous call.
		try {
			isYesterday(entity.getShareDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Defaults are set on every call so a recycled row does not keep an earlier today or
		// yesterday label; the date must yield at least three tokens or get throws
		// IndexOutOfBoundsException.
		holder.dateText.setText(list.get(0));
		holder.timeText.setText(list.get(1)+"/"+list.get(2));
		// Only rows 0 and 1 get relative labels; later rows keep the defaults set above.
		if(position==0){
			// Year, month and day are all compared with today's.
			if(list.equals(strings)){
				holder.timeText.setText("今天");
				holder.dateText.setText(list.get(1)+"/"+list.get(2));
			}
			else if(day>=1&&day<2){
				holder.timeText.setText("昨天");
				holder.dateText.setText(list.get(1)+"/"+list.get(2));
			}
			else{
				holder.timeText.setText(list.get(1)+"/"+list.get(2));
				holder.dateText.setText(list.get(0));
			}
		}
		else if(position==1){
			if(list.equals(strings)){
				holder.timeText.setText("今天");
				holder.dateText.setText(list.get(1)+"/"+list.get(2));
			}
			else if(day>=1&&day<2){
				holder.timeText.setText("昨天");
				holder.dateText.setText(list.get(1)+"/"+list.get(2));
			}
			else{
				holder.timeText.setText(list.get(1)+"/"+list.get(2));
				holder.dateText.setText(list.get(0));
			}
		}
		
				
		return convertView;
	}
	 /** 
     * 描述：计算给定日期距当前时间的天数，结果同时存入 day.
     * 
     * @param date yyyy-MM-dd
     * @return int
     * @throws ParseException 
     */  
    public static int isYesterday(String date) throws ParseException {  
      SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
      Date today=new Date();
      Date shareDate=fmt.parse(date);
      // The parsed date is local midnight, so the interval runs from that midnight to now; integer
      // division truncates, e.g. 47 hours gives 1, 23 hours gives 0, and a date up to a day ahead
      // also gives 0.
      long intervalMilli = today.getTime() - shareDate.getTime();
      day=new  Long(intervalMilli/(24 * 60 * 60 * 1000)).intValue();  
      
      return day;  
    }
    /** 
     * 描述：按 "_"、"-"、"/" 分开日期.
     * 
     * @param date yyyy-MM-dd
     * @return List<String>
     */  
	public List<String> stringTokenizer(String date){
		List<String> strings=new ArrayList<String>();
		String delim = "_-/";
		// Any run of these three characters splits the string and no empty tokens are produced;
		// spaces are not delimiters.
		StringTokenizer tokenizer = new StringTokenizer(date, delim);
		while (tokenizer.hasMoreTokens()) {
			strings.add(tokenizer.nextToken());
		}
		return strings;
	}
	 /**
     * ViewHoler
     */
    public final class ViewHolder {
        private TextView dateText;
        private TextView timeText;
        private MyGridView gridView;
    }

	
}

/*
 * Binds date groups into a ListView: each row shows a date header and a nested GridView backed by
 * a fresh MainGridViewAdapter over that group's entries, with the caller's handler passed through.
 * The header comes from splitting the group's share date into year, month and day tokens. The
 * first two rows may show 今天 or 昨天 instead. isYesterday stores the whole-day gap in the static day
 * field, which getView reads right after calling it. refreshImageView walks the visible rows and
 * reloads grid cell images found by their tags.
 */
package com.ralteto.HjzLsd.MainActivity.Adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralteto.HjzLsd.DateUtils.DateUtil;
import com.ralteto.HjzLsd.Global.MyApplication;
import com.ralteto.HjzLsd.MainActivity.Entity.GroupingEntity;
import com.ralteto.HjzLsd.MainActivity.Entity.MyPhotoWallEntity;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.MyImageView;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;
import com.lorsalin.framelibs.Global.AbstractClass.MyBaseAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class MainListViewAdapter extends MyBaseAdapter {


    private Context context;
    private LayoutInflater mInflater;
    private List<GroupingEntity> groupEntities;
    private MainGridViewAdapter mainGridViewAdapter;
    private MyApplication myApplication;
    private Handler mHandler;
    /**
     * Static, so it is shared by every instance; isYesterday is its only writer, and getView reads
     * it for the row just parsed.
     */
    private static int day = 0;

    public MainListViewAdapter(Context context,
                               List<GroupingEntity> groupEntities, ListView listView, Handler handler) {
        this.context = context;
        this.groupEntities = groupEntities;
        this.absListView = listView;
        this.mHandler = handler;
        mInflater = LayoutInflater.from(context);
        // The context must be an ApplicationActivity whose fetchApplication returns a
        // MyApplication.
        myApplication = (MyApplication) ((ApplicationActivity) context)
                .fetchApplication();
        InitScrollListener();
    }

    @Override
    public int getCount() {
        return groupEntities.size();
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
        final GroupingEntity groupingEntity = groupEntities.get(position);

        String currentDate = DateUtil.getCurrentDate();

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.main_fragment_item, null);
            viewHolder.dateTextView = (TextView) convertView
                    .findViewById(R.id.photoDate);

            viewHolder.timeTextView = (TextView) convertView
                    .findViewById(R.id.photoTime);

            viewHolder.gridView = (GridView) convertView
                    .findViewById(R.id.main_grid);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both lists hold date tokens. The share date must give at least three tokens, or the
        // get(1) and get(2) calls below throw.
        List<String> shareDateList = stringTokenizer(groupingEntity.getShareDate());

        List<String> strings = stringTokenizer(currentDate);

        // The return value is ignored; only the side effect on day matters. On a ParseException,
        // day keeps the value from the last successful parse, which may belong to another row.
        try {
            isYesterday(groupingEntity.getShareDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The default header puts the year in dateTextView and month/day in timeTextView; rows 0
        // and 1 may overwrite it below.
        viewHolder.dateTextView.setText(shareDateList.get(0));
        viewHolder.timeTextView.setText(shareDateList.get(1) + "/" + shareDateList.get(2));

        // Equal token lists mean the same year, month and day as today.
        if (position == 0) {
            // Year, month and day are all compared with today's.
            if (shareDateList.equals(strings)) {
                viewHolder.timeTextView.setText("今天");
                viewHolder.dateTextView.setText(shareDateList.get(1) + "/"
                        + shareDateList.get(2));
            } else {
                // A gap of 1 whole day means the share date fell on the previous calendar day,
                // since it parses as midnight. For example, 30 hours ago gives day 1, and 50 hours
                // ago gives 2.
                if (day >= 1 && day < 2) {
                    viewHolder.timeTextView.setText("昨天");
                    viewHolder.dateTextView.setText(shareDateList.get(1) + "/"
                            + shareDateList.get(2));
                } else {
                    viewHolder.timeTextView.setText(shareDateList.get(1) + "/"
                            + shareDateList.get(2));
                    viewHolder.dateTextView.setText(shareDateList.get(0));
                }

            }


        } else if (position == 1) {
            if (shareDateList.equals(strings)) {
                viewHolder.timeTextView.setText("今天");
                viewHolder.dateTextView.setText(shareDateList.get(1) + "/"
                        + shareDateList.get(2));
            } else {
                if (day >= 1 && day < 2) {
                    viewHolder.timeTextView.setText("昨天");
                    viewHolder.dateTextView.setText(shareDateList.get(1) + "/"
                            + shareDateList.get(2));
                } else {
                    viewHolder.timeTextView.setText(shareDateList.get(1) + "/"
                            + shareDateList.get(2));
                    viewHolder.dateTextView.setText(shareDateList.get(0));
                }

            }

        }

        // A new grid adapter is built on every bind, so the field only ever holds the last bound
        // row's adapter. Each construction also re-runs InitScrollListener on that row's grid.
        mainGridViewAdapter = new MainGridViewAdapter(context,
                groupingEntity.getMyPhotoEntities(), viewHolder.gridView, mHandler);

        viewHolder.gridView.setAdapter(mainGridViewAdapter);

        return convertView;
    }

    public final class ViewHolder {

        private TextView dateTextView;
        private TextView timeTextView;
        private GridView gridView;
    }


    @Override
    protected void refreshImageView(AbsListView view, int firstVisibleItem, int end) {

        // end is the last visible row itself (MyBaseAdapter passes both ends inclusive).
        for (int i = firstVisibleItem; i <= end; i ++) {
            // indexOf gives the first equal entry's index, which matches the position setImage
            // used in the tag when entries are distinct.
            for (MyPhotoWallEntity myPhotoWallEntity :
                    groupEntities.get(i).getMyPhotoEntities()) {
                // Only the server-thumbnail url is built, so cells tagged with a local path
                // (unshared entries) are never found here.
                final String url = myApplication.InitUrl(myPhotoWallEntity.getFileThumbOnServer());
                // Builds the same url plus index tag that MainGridViewAdapter.setImage sets. A miss
                // skips just this item.
                MyImageView imageView = (MyImageView) absListView.findViewWithTag(url + groupEntities.get(i).getMyPhotoEntities().indexOf(myPhotoWallEntity));
                if (imageView == null) {
                    continue;
                }
                switch (myPhotoWallEntity.getContentType()) {
                    case 1:
                        if (imageView != null && !TextUtils.isEmpty(url)) {
                            imageView.setImageUrl(url);
                        } else {
                            imageView.setImageResource(R.drawable.friends_sends_pictures_no);
                        }
                        break;
                    case 2:
                        imageView.setImageResource(R.drawable.big_crame);
                        break;
                    case 3:
                        imageView.setImageResource(R.drawable.big_picture);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Splits on any of the characters _, - and /. Runs of delimiters produce no empty tokens, so a
     * date written as year-month-day yields three tokens.
     */
    public List<String> stringTokenizer(String date) {
        List<String> strings = new ArrayList<>();
        String split = "_-/";
        StringTokenizer token = new StringTokenizer(date, split);
        while (token.hasMoreTokens()) {
            strings.add(token.nextToken());
        }
        return strings;
    }

    /**
     * Parses the date as midnight of that day, then subtracts it from the current time. The gap,
     * truncated to whole days, is stored in the static day field and also returned.
     */
    public static int isYesterday(String date) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");// 先转换为Date类型

        Date currentTime = new Date();

        Date datetime = simpleDateFormat.parse(date);

        long intervalMilli = currentTime.getTime() - datetime.getTime();

        // Integer division truncates, so 47 hours becomes 1 and 48 hours becomes 2. A future date
        // gives 0 or a negative value.
        day = new Long(intervalMilli / (24 * 60 * 60 * 1000)).intValue();

        return day;

    }

    @Override
    public Point getPoint() {
        // This adapter tracks no measured size and returns null, unlike MainGridViewAdapter.
        return null;
    }


}

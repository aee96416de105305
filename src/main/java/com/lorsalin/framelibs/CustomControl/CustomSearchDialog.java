/*
 * Shows a search icon that opens a full-screen dialog with a search box and a list fed from a list
 * the host supplies. Each text change resets the page to 1 and passes the text, page number and
 * page size to the SearchListener, and scrolling for more asks for the current page again. The
 * host is expected to fill the shared list and then call notifyDataChange, which refreshes the
 * adapter and moves the page counter on. setContactDetailEntity and setTimeShow must be called
 * before the icon is tapped, because the dialog's adapter reads them when it is built.
 */
package com.lorsalin.framelibs.CustomControl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorsalin.framelibs.CustomControl.CustomListViewPullDownView.OnPullDownListener;
import com.lorsalin.framelibs.Entity.ContentListEntity;
import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.Global.Adapter.ListBaseAdapter;
import com.lorsalin.framelibs.R;

import java.util.List;

public class CustomSearchDialog extends LinearLayout implements OnClickListener
{


	private ImageView searchImage;
	private List<? extends ContentListEntity> contactDetailEntity;
	private SearchListener searchListener;
	private Activity context;
	private boolean timeShow;

	public void setTimeShow(boolean timeShow)
	{
		this.timeShow = timeShow;
	}

	public void setContactDetailEntity(List<? extends ContentListEntity> contactDetailEntity)
	{
		this.contactDetailEntity = contactDetailEntity;
	}

	public CustomSearchDialog(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init();
	}

	public CustomSearchDialog(Context context)
	{
		super(context);
		Init();
	}

	private void Init()
	{
		// The hosting context is cast to Activity, so placing this view under any other Context
		// throws ClassCastException.
		context = (Activity) getContext();
		ActionActivity ac = new ActionActivity(context, R.layout.customsearchdialog, this);
		// In the layout editor preview the view is only inflated, with no lookup or click wiring.
		if (!isInEditMode())
		{
			searchImage = (ImageView) ac.findViewById(R.id.searchImage);
			searchImage.setOnClickListener(this);
		}
	}

	public void setSearchListener(SearchListener searchListener)
	{
		this.searchListener = searchListener;
	}

	@Override
	public void onClick(View v)
	{
		fetchDialog().show();
	}

	public interface SearchListener
	{
		public void onItemClick(int id);

		public void search(String search, String current, String totalNum);
	}

	private MyDialog myDialog;

	/**
	 * Every call builds a new dialog and replaces myDialog, so notifyDataChange reaches only the
	 * newest one; its adapter takes contactDetailEntity and timeShow as they are at this moment.
	 */
	public MyDialog fetchDialog()
	{
		return myDialog = new MyDialog(context);
	}

	/**
	 * Does nothing until the icon has opened a dialog at least once.
	 */
	public void notifyDataChange()
	{
		if (myDialog != null)
			myDialog.notifyDataChange();
	}

	class MyDialog extends Dialog implements OnPullDownListener, TextWatcher, OnClickListener, OnItemClickListener
	{
		/**
		 * current is the 1-based page number and totalNum the page size; both are sent to the
		 * listener as strings, for example "1" and "15".
		 */
		private int current = 1;
		private int totalNum = 15;
		private CustomListViewPullDownView searchDialogCustomPullDownView;
		private CustomSearch searchDialogCustomSearch;
		private ListBaseAdapter baseAdapter;
		private CustomListView customListView;

		public MyDialog(Context context, int theme)
		{
			super(context, R.style.customSearchDialog);
			InitView();
		}

		public MyDialog(Context context)
		{
			this(context, 0);
		}

		private void InitView()
		{
			setContentView(R.layout.serachdialog);
			// Stretches the dialog window to fill the screen in both directions.
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			searchDialogCustomSearch = (CustomSearch) findViewById(R.id.searchDialogCustomSearch);
			searchDialogCustomSearch.setHint("\u7487\u75af\u7ded\u934f\u30e5\u53e7\u95bf\ue1bc\u74e7");
			searchDialogCustomSearch.addTextChangedListener(this);
			searchDialogCustomSearch.setBTNText("\u9359\u6828\u79f7");
			// A click on the search control closes the dialog through onClick below.
			searchDialogCustomSearch.setOnClickListener(this);
			searchDialogCustomPullDownView = (CustomListViewPullDownView) findViewById(R.id.searchDialogCustomPullDownView);
			searchDialogCustomPullDownView.setOnPullDownListener(this);
			customListView = searchDialogCustomPullDownView.getListView();
			customListView.setDividerHeight(0);
			customListView.setDivider(getResources().getDrawable(R.color.bg_transparency));
			customListView.setOnItemClickListener(this);
			// The adapter wraps the outer view's list, so rows the host adds to it appear only
			// after notifyDataChange.
			baseAdapter = new ListBaseAdapter(context, contactDetailEntity, timeShow);
			customListView.setAdapter(baseAdapter);
			searchDialogCustomPullDownView.setHideHeader();
		}

		@Override
		public void onRefresh()
		{

		}

		@Override
		public void onMore()
		{
			// Loading more keeps current, so it requests whatever page notifyDataChange last
			// advanced to.
			search();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Every keystroke starts over at page 1, so a new query never continues an older one's
			// paging.
			InitValues();
			search();
		}

		public void search()
		{
			// An empty query sends nothing; the list is also hidden by InitValues in that case.
			if (searchListener != null && !searchDialogCustomSearch.getSearchText().equals(""))
			{
				searchListener.search(searchDialogCustomSearch.getSearchText(), "" + current, "" + totalNum);
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}

		@Override
		public void onClick(View v)
		{
			dismiss();
		}

		private void InitValues()
		{
			if (searchDialogCustomSearch.getSearchText().equals(""))
			{
				searchDialogCustomPullDownView.setVisibility(View.INVISIBLE);
			}
			else
			{
				searchDialogCustomPullDownView.setVisibility(View.VISIBLE);
			}
			current = 1;
		}

		@Override
		public void show()
		{
			super.show();
			// The soft keyboard is requested after super.show(), once the dialog is on screen.
			searchDialogCustomSearch.showSoftInputMethod();
		}

		/**
		 * Meant to be called after a page arrives: typing requests "1", the reply moves current to
		 * 2, and the next onMore requests "2".
		 */
		public void notifyDataChange()
		{
			baseAdapter.notifyDataSetChanged();
			current++;
			searchDialogCustomPullDownView.notifyDidMore();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (searchListener != null)
			{
				// Header rows are subtracted so the index matches the position in the data list.
				searchListener.onItemClick(position - customListView.getHeaderViewsCount());
			}
		}

	}
}

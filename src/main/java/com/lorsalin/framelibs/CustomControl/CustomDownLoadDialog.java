/*
 * A modal progress dialog for a download, built from the custom_down_dialog layout. onCreate
 * inflates the layout and binds its title, two text views and progress bar. The caller then drives
 * it through setTitleText and setViewStatus. Those setters use views bound in onCreate, so they
 * work only after the dialog has been shown.
 */
package com.lorsalin.framelibs.CustomControl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.R;

public class CustomDownLoadDialog extends Dialog {

	private TextView downDialogTV1;

	private TextView downDialogTV2;

	private TextView downDialogTitle;

	private ProgressBar downDialogPB;

	public CustomDownLoadDialog(Context context) {
		super(context, R.style.customDownDialog);
	}

	public CustomDownLoadDialog(Context context, int theme) {
		super(context, R.style.customDownDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is set, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActionActivity aa = new ActionActivity(getContext(),
				R.layout.custom_down_dialog, null);
		downDialogTV1 = (TextView) aa.findViewById(R.id.downDialogTV1);
		downDialogTV2 = (TextView) aa.findViewById(R.id.downDialogTV2);
		downDialogTitle = (TextView) aa.findViewById(R.id.downDialogTitle);
		downDialogPB = (ProgressBar) aa.findViewById(R.id.downDialogPB);
		// Touches outside and the back key both leave the dialog open, so the caller must dismiss
		// it.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		setContentView(aa.getView());
	}

	/**
	 * 设置标题
	 * 
	 * @param text
	 */
	public void setTitleText(String text) {

		downDialogTitle.setText(text);
	}

	/**
	 * 设置进度条
	 * 
	 * @param path
	 * @param Current
	 * @param Max
	 */
	public void setViewStatus(String path, int Current, int Max) {

		downDialogTV2.setText(path);
		// Max is set before progress, so a Current above the old max is not clamped to it.
		downDialogPB.setMax(Max);
		downDialogPB.setProgress(Current);
		// Reaching exactly Max switches TV1 to its fixed text. For example, setViewStatus(p, 100,
		// 100) does this, but 99 of 100 or 120 of 100 does not.
		if (Current == Max) {
			setTextView1Text();
		}
	}

	/**
	 * 设置downDialogTV1的文字
	 */
	public void setTextView1Text() {
		downDialogTV1.setText("\u59dd\uff45\u6e6a\u7039\u590e\ue5ca");
	}
}

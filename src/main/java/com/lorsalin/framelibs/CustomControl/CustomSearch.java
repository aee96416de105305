/*
 * A search box built from an EditText, a submit button and a clear icon, with the layout and this
 * view handed to ActionActivity, which finds the children. Most methods forward to the EditText.
 * setOnClickListener is overridden so the listener goes to the submit button instead of the whole
 * view.
 */
package com.lorsalin.framelibs.CustomControl;

import android.content.Context;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.R;

public class CustomSearch extends LinearLayout {

	private Context context;
	private EditText searchET;
	private Button searchCommit;
	private ImageView searchDelIV;

	public CustomSearch(Context context) {
		super(context);
		this.context = context;
		Init();
	}

	public CustomSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Init();
	}

	private void Init() {
		ActionActivity actionActivity = new ActionActivity(context,
				R.layout.custom_search, this);
		searchET = (EditText) actionActivity.findViewById(R.id.searchET);
		searchCommit = (Button) actionActivity.findViewById(R.id.searchCommit);
		searchDelIV = (ImageView) actionActivity.findViewById(R.id.searchDelIV);
		// Emptying the text also fires any TextWatcher added through addTextChangedListener.
		searchDelIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				searchET.setText("");
			}
		});
	}
	
	/**
	 * The field is made focusable and focused first, so the keyboard request 100 ms later has a
	 * focused target. The Handler needs the calling thread to have a Looper, as the main thread
	 * does.
	 */
	public void showSoftInputMethod(){
		searchET.setFocusable(true);
		searchET.setFocusableInTouchMode(true);
		searchET.requestFocus();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) searchET.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
						// Flags 0 asks for the keyboard with no extra options.
						inputManager.showSoftInput(searchET, 0);
			}
		}, 100);
	}

	/**
	 * Clicks on the rest of this view no longer reach a listener set here.
	 */
	@Override
	public void setOnClickListener(OnClickListener ocl) {
		searchCommit.setOnClickListener(ocl);
	}

	public void addTextChangedListener(TextWatcher tw) {
		searchET.addTextChangedListener(tw);
	}

	public String getSearchText() {
		// Returns an empty string after the clear icon is tapped.
		return this.searchET.getText().toString();
	}
	public void setSearchText(String text) {
		searchET.setText(text);
	}

	public void setHint(String text) {
		searchET.setHint(text);
	}

	/**
	 * The listener is attached to the EditText only.
	 */
	public void setTouch(OnTouchListener onTouchListener) {
		searchET.setOnTouchListener(onTouchListener);
	}
	public void setBTNText(String text){
		searchCommit.setText(text);
	}
}

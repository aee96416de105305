/*
 * Hosts a WebView search page with a text box whose search action or index button reloads the
 * query page with the typed text, plus error and "not finished" panels laid over it. A
 * WebViewClient handles every navigation itself: it turns tel: links into a confirm-then-call
 * dialog, sms links into a send intent, and sends other links through Global.loadWebPage. After
 * each page finishes, it chooses which panel is visible. Background threads, the JavaScript bridge
 * named "android" and a timer all reach the views through one Handler, keyed by the message codes
 * 444, 555, 666 and 777, with 111 also handled there. The timer starts in onCreate and is
 * cancelled in onPageFinished or onDestroy.
 */
package com.ralteto.HjzLsd.MainActivity.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralteto.HjzLsd.CameraActivity.Activity.FileManagerActivity;
import com.ralteto.HjzLsd.CameraActivity.Entity.FileEntity;
import com.ralteto.HjzLsd.Global.BaseActivity.BaseActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.lorsalin.framelibs.CustomControl.CustomAlertDialog;
import com.lorsalin.framelibs.CustomControl.CustomHaveProssWebChromeChient;
import com.lorsalin.framelibs.CustomControl.MyImageView;
import com.lorsalin.framelibs.CustomControl.SystemBarTintManager;
import com.lorsalin.framelibs.CustomControl.SystemDialog;
import com.lorsalin.framelibs.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IndexSearch extends BaseActivity implements View.OnClickListener
{
	private WebView myWebview;
	private EditText inputTV;
	private ProgressBar progressBar;
	private ImageView back, del, index;
	private String url;
	/**
	 * Runs getFilePath work on the thread this activity was created on, since bridge methods are
	 * called from another thread.
	 */
	private Handler mHandler = new Handler();
	private LinearLayout webViewERR, index_layout, webViewNoFinish;
	private MyImageView backImg, backNoFiniImg;
	/**
	 * 999 means no load error is recorded; onReceivedError overwrites it and each onPageFinished
	 * resets it to 999 after choosing a panel.
	 */
	private int webErrorCode = 999;
	/**
	 * Last result of Global.validStatusCode, written only by message 777.
	 */
	private boolean statusCode = true;
	private InputMethodManager inputManager;
	/**
	 * Becomes 1 once the first error-free page has shown the keyboard, so the keyboard pops up
	 * once per activity rather than after every load.
	 */
	private int isInput = 0;

	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			setTranslucentStatus(true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.statusbar_bg);

		setContentView(com.ralteto.HjzLsd.R.layout.indexsearch);
		progressBar = $.findViewById(com.ralteto.HjzLsd.R.id.indexsearch_progressbar);
		progressBar.setMax(100);
		index_layout = $.findViewById(com.ralteto.HjzLsd.R.id.index_layout);
		/**
		 * 添加一个软键盘键事件
		 */
		inputTV = $.findViewById(com.ralteto.HjzLsd.R.id.index_search);
		inputTV.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
			{
				// IME_ACTION_SEND covers the soft keyboard's send key, and the Enter check covers
				// key events, where keyEvent is non-null; returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_SEND || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					// The box text becomes the serchBox query parameter, and InitUrl turns the
					// relative path into the full page address.
					myWebview.loadUrl(fetchApplication().InitUrl("/modules/query/default.html?serchBox=" + inputTV.getText().toString()));
					return true;
				}
				return false;
			}
		});

		back = $.findViewById(com.ralteto.HjzLsd.R.id.index_back);
		back.setOnClickListener(this);

		del = $.findViewById(com.ralteto.HjzLsd.R.id.index_del);
		del.setOnClickListener(this);

		index = $.findViewById(com.ralteto.HjzLsd.R.id.index_index);
		index.setOnClickListener(this);

		webViewERR = $.findViewById(com.ralteto.HjzLsd.R.id.index_webViewerr);
		webViewNoFinish = $.findViewById(com.ralteto.HjzLsd.R.id.index_webViewnofinish);

		backImg = $.findViewById(com.ralteto.HjzLsd.R.id.index_webviewerrback);
		backImg.setOnClickListener(this);

		backNoFiniImg = $.findViewById(com.ralteto.HjzLsd.R.id.index_webViewnofinishback);
		backNoFiniImg.setOnClickListener(this);

		myWebview = (WebView) findViewById(com.ralteto.HjzLsd.R.id.index_webview);

		// The first run is after 3000 ms and then every 60000 ms, each sending 666 to show the
		// "not finished" panel. timer and handler are field initializers, so they exist before
		// onCreate runs even though they are declared further down.
		TimerTask task = new TimerTask()
		{
			public void run()
			{
				Message message = new Message();
				message.what = 666;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 3000, 60000);

		// The optional "URL" extra picks the first page; without it nothing loads until the user
		// searches.
		if (getIntent().getStringExtra("URL") != null)
		{
			Global.loadWebPage(this, myWebview, getIntent().getStringExtra("URL"));
			url = getIntent().getStringExtra("URL");
		}

		myWebview.getSettings().setJavaScriptEnabled(true);
		myWebview.requestFocus();
		myWebview.getSettings().setAllowFileAccess(false);
		// Exposes the JavaScriptInterface methods to page scripts as the object android, for
		// example android.hideTitle().
		myWebview.addJavascriptInterface(new JavaScriptInterface(), "android");
		myWebview.setWebViewClient(new WebViewClient()
		{
			// Every branch returns true, so the WebView never navigates on its own; ordinary links
			// are reloaded through Global.loadWebPage instead.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				/**
				 * 对电话进行处理
				 */
				if (url.startsWith("tel:"))
				{
					// Strips every non-digit, for example "tel:138-0000-1111" becomes
					// "13800001111", which the confirm dialog shows before dialing.
					String regEx = "[^0-9]";
					Pattern p = Pattern.compile(regEx);
					Matcher m = p.matcher(url);
					phoneCallTask(m.replaceAll("").trim());
				} else if (url.startsWith("sms"))
				{
					// 发送短信
					Uri uri = Uri.parse(url);
					// startsWith("sms") matches both sms: and smsto: links; the parsed URI goes
					// unchanged into a SENDTO intent with preset body text.
					Intent intent = new Intent("android.intent.action.SENDTO", uri);
					intent.putExtra("sms_body", "请输入您要发送的信息");
					startActivity(intent);
				} else
				{
					Global.loadWebPage(IndexSearch.this, view, url);
				}
				return true;
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Records the code so that onPageFinished, which still runs after a failed load,
				// shows the error panel.
				webErrorCode = errorCode;
			}

			@Override
			public void onPageFinished(final WebView view, final String url)
			{
				super.onPageFinished(view, url);
				// Cancelling stops further 666 messages, and a cancelled Timer cannot be scheduled
				// again, so later loads in this activity get no "not finished" panel from it.
				timer.cancel();

				/**
				 * 获取返回的状态码
				 */
				if (webErrorCode != 999)
				{
					// Error path: hide the page and the pending panel, show the error panel, then
					// reset the marker for the next load.
					view.setVisibility(View.GONE);
					webViewNoFinish.setVisibility(View.GONE);
					webViewERR.setVisibility(View.VISIBLE);
					webErrorCode = 999;
				} else
				{
					view.setVisibility(View.VISIBLE);
					webViewNoFinish.setVisibility(View.GONE);
					webViewERR.setVisibility(View.GONE);
					webErrorCode = 999;
					if (isInput == 0)
					{
						// Focus and keyboard are requested only here, after a successful load, so
						// the search box is ready for typing.
						inputTV.setFocusable(true);
						inputTV.setFocusableInTouchMode(true);
						inputTV.requestFocus();
						inputManager = (InputMethodManager) inputTV.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(inputTV, 0);
						isInput = 1;
					}
				}

				// The status check runs on a new thread, and its boolean returns as message 777
				// under "validResponse"; false switches to the error panel even after the page was
				// shown above.
				new Thread(new Runnable()
				{
					public void run()
					{
						boolean code = Global.validStatusCode(url);
						Message message = new Message();
						message.what = 777;
						Bundle bundle = new Bundle();
						bundle.putBoolean("validResponse", code);
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}).start();

			}
		});

		// The chrome client gets progressBar and handler; message 111 in handler hides the
		// progress bar.
		myWebview.setWebChromeClient(new CustomHaveProssWebChromeChient(progressBar, handler));

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on)
	{
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on)
		{
			// OR sets only the translucent-status bit and AND with its complement clears only it,
			// leaving the other window flags as they were.
			winParams.flags |= bits;
		}
		else
		{
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 拨打电话
	 * 
	 * @param phone
	 */
	private void phoneCallTask(String phone)
	{

		// phone is both shown as the dialog message and kept by DialogInterfaceListener for the
		// actual call.
		Bundle bundle = new Bundle();
		bundle.putString("title", "您确定要拨打吗?");
		bundle.putString("message", phone);
		bundle.putString("positivebuttontext", "确定");
		bundle.putString("negativebutton", "取消");
		SystemDialog.getInstance().showSystemDialog(this, bundle, new DialogInterfaceListener(phone), false, true);

	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case com.ralteto.HjzLsd.R.id.index_back:
			onBackPressed();
			break;
		case com.ralteto.HjzLsd.R.id.index_del:
			/**
			 * 加载主界面并清除输入框的值
			 */
			inputTV.setText("");
			// Clearing the box and loading the page with an empty query shows the unfiltered query
			// page.
			myWebview.loadUrl(fetchApplication().InitUrl("/modules/query/default.html?"));
			break;
		case com.ralteto.HjzLsd.R.id.index_index:
			/**
			 * 加载网页查询地址
			 */
			myWebview.loadUrl(fetchApplication().InitUrl("/modules/query/default.html?serchBox=" + inputTV.getText().toString()));
			break;
		// The header back button and the back images on both overlay panels all go through
		// onBackPressed.
		case com.ralteto.HjzLsd.R.id.index_webViewnofinishback:
			onBackPressed();
			break;
		case com.ralteto.HjzLsd.R.id.index_webviewerrback:
			onBackPressed();
			break;
		}

	}

	/**
	 * Carries the number from phoneCallTask into the dialog callback: confirming dials through
	 * fetchApplication().CallPhone, and cancelling does nothing.
	 */
	private class DialogInterfaceListener implements CustomAlertDialog.MyDialogInterface
	{

		String phone;

		public DialogInterfaceListener(String phone)
		{
			super();
			this.phone = phone;
		}

		@Override
		public void onClickYes()
		{
			fetchApplication().CallPhone(phone);
		}

		@Override
		public void onClickCancel()
		{

		}

	}

	/**
	 * Each what code maps to one visibility change on the UI thread, except 777, which first reads
	 * the status result from the message bundle.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 111:
				progressBar.setVisibility(View.GONE);
				break;
			/**
			 * 隐藏标题
			 */
			case 444:
				index_layout.setVisibility(View.GONE);
				break;
			/**
			 * 显示标题
			 */
			case 555:
				index_layout.setVisibility(View.VISIBLE);
				break;
			/**
			 * 网页未加载完成
			 */
			case 666:
				// Shown by the timer while a load is still pending; onPageFinished hides it again.
				webViewNoFinish.setVisibility(View.VISIBLE);
				break;
			case 777:
				Bundle bundle = msg.getData();
				statusCode = bundle.getBoolean("validResponse");
				if (!statusCode)
				{
					myWebview.setVisibility(View.GONE);
					webViewNoFinish.setVisibility(View.GONE);
					webViewERR.setVisibility(View.VISIBLE);
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	private Timer timer = new Timer();

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Also stops the timer when the activity closes before any page has finished.
		timer.cancel();
	}

	@SuppressWarnings("unused")
	private final class JavaScriptInterface
	{

		@JavascriptInterface
		public void back()
		{
			/**
			 * 监听返回键
			 */
			Instrumentation inst = new Instrumentation();
			// sendKeyDownUpSync injects a back key down and up and waits for them, which works
			// here because bridge calls are not on the main thread.
			inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
		}

		/**
		 * 显示标题
		 */
		@JavascriptInterface
		public void showTitle()
		{
			// The extra thread only sends 555; handler then shows the header on the UI thread.
			new Thread(new Runnable()
			{
				public void run()
				{
					Message message = new Message();
					message.what = 555;
					handler.sendMessage(message);
				}
			}).start();
		}

		/**
		 * 隐藏标题
		 */
		@JavascriptInterface
		public void hideTitle()
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					Message message = new Message();
					message.what = 444;
					handler.sendMessage(message);
				}
			}).start();
		}

		/**
		 * 网页文件预览
		 * 
		 * @param path
		 *            文件路径
		 */
		@JavascriptInterface
		public void getFilePath(final String path)
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					ArrayList<FileEntity> arrayList = new ArrayList<FileEntity>();
					FileEntity fileEntity = new FileEntity();
					// The checks run in this order and later matches overwrite earlier ones, for
					// example "a.mp3" gives type 3; a path with none of these extensions leaves
					// the type unset.
					if (path.contains(".jpg") || path.contains(".png"))
					{
						fileEntity.setType(1);
					}
					if (path.contains(".mp4"))
					{
						fileEntity.setType(2);
					}
					if (path.contains(".mp3") || path.contains(".amr"))
					{
						fileEntity.setType(3);
					}
					// The relative path is expanded with InitUrl and wrapped in a one-item list
					// for FileManagerActivity, which is opened with request code 1110.
					fileEntity.setPath(fetchApplication().InitUrl(path));
					Global.playLog(fileEntity.getPath());
					arrayList.add(fileEntity);
					Intent intent = new Intent(IndexSearch.this, FileManagerActivity.class);
					intent.putExtra(Global.ENTITY, arrayList);
					startActivityForResult(intent, 1110);
					overridePendingTransitionIn();
				}
			});

		}

	}

}

/*
 * A full-screen in-app browser activity. It reads a URL and display flags from the launching
 * Intent, inflates the web_browser layout, wires the toolbar buttons and an overlaid close button,
 * then configures a WebView and loads the URL. onCreate fixes the order: setControl looks up every
 * view, addCloseButton then needs layoutWeb, and setWebStyle needs mWebView. The inner chrome
 * client turns page alert and confirm calls into native dialogs and starts uploads through
 * mUploadHandler, which onActivityResult later feeds. Closing by the close button or the back key
 * finishes the activity and hands the saved FPS to Cocos2dxHelper.nativeWebBrowserCloseClick.
 */
package com.evtevel.extend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URL;

import org.evtevel.lib.Cocos2dxActivity;
import org.evtevel.lib.Cocos2dxHelper;
import org.evtevel.lib.R;

/**
 * The activity itself is the click listener for the four toolbar buttons, and onClick tells them
 * apart by view id.
 */
public class DYWebBrowserActivity extends Activity implements View.OnClickListener{

	private WebView mWebView;
	private TextView mTitle;
	private String mUrl;
	/**
	 * Each bar flag, when false, makes setControl hide that bar with GONE, so the bar takes no
	 * space in the layout.
	 */
	private boolean bNavBarOn;
	private boolean bToolBarOn;

	private Button backButton;
	private Button forwardButton;
	private Button refreshButton;
	private Button browserButton;

	private RelativeLayout layoutTop = null; //创建RelativeLayout,用来存放组件：导航栏
	private RelativeLayout layoutBottom = null; //创建RelativeLayout,用来存放组件：工具栏
	private RelativeLayout layoutWeb = null;
	/**
	 * When true, the close button is still added and still clickable, but with a transparent
	 * background.
	 */
	private boolean bHideCloseBtn;
	/**
	 * Starts at 60 and is replaced by the "origFPS" extra, which also defaults to 60; it is only
	 * passed back to native code when the browser closes.
	 */
	private int originalFPS = 60;


	//for upload file
	UploadHandler mUploadHandler;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme is set before setContentView, so the inflated layout is drawn with the
		// translucent, title-less style.
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar);

		Intent intent = getIntent();
		// The launching Intent must carry extras. A missing "url" gives a null URL, and missing
		// boolean keys read as false.
		Bundle bundle = intent.getExtras();
		mUrl = bundle.getString("url");
		bNavBarOn = bundle.getBoolean("navBarOn");
		bToolBarOn = bundle.getBoolean("toolBarOn");
		bHideCloseBtn = bundle.getBoolean("hideCloseBtn");
		originalFPS = bundle.getInt("origFPS", 60);

		setContentView(R.layout.web_browser);

		// Order matters: addCloseButton adds to layoutWeb and setWebStyle uses mWebView, and both
		// are looked up in setControl.
		setControl();
		addCloseButton();
		setWebStyle();
	}

	private void setControl(){
		mWebView = (WebView)findViewById(R.id.webshow);

		backButton = (Button)findViewById(R.id.BackBtn);
		forwardButton = (Button)findViewById(R.id.ForwardBtn);
		refreshButton = (Button)findViewById(R.id.RefrashBtn);
		browserButton = (Button)findViewById(R.id.BrowserBtn);
		mTitle = (TextView)findViewById(R.id.WebTitle);


		layoutTop = (RelativeLayout) findViewById(R.id.MyLayout_top);
		layoutBottom = (RelativeLayout) findViewById(R.id.MyLayout_bottom);
		layoutWeb = (RelativeLayout) findViewById(R.id.RelativeLayout_bg); //使用findViewById()获取XML布局文件中的RelativeLayout

		backButton.setBackgroundResource(android.R.drawable.ic_media_rew);
		backButton.setOnClickListener(this);

		forwardButton.setBackgroundResource(android.R.drawable.ic_media_ff);
		forwardButton.setOnClickListener(this);

		refreshButton.setBackgroundResource(android.R.drawable.ic_popup_sync);
		refreshButton.setOnClickListener(this);

		browserButton.setBackgroundResource(android.R.drawable.ic_menu_set_as);
		browserButton.setOnClickListener(this);

		// GONE rather than INVISIBLE, so the hidden navigation bar leaves no empty strip above the
		// page.
		if(bNavBarOn == false){
			layoutTop.setVisibility(View.GONE);
		}

		if(bToolBarOn == false){
			layoutBottom.setVisibility(View.GONE);
		}
	}

	@SuppressLint("SetJavaScriptEnabled") 
	private void setWebStyle(){
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript must be on, otherwise the page never triggers the onJsAlert and onJsConfirm
		// handlers below.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		// Together with clearCache(true) further down, this makes every load fetch from the
		// network rather than from stored copies.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);

		// These settings are applied by name through DYUtility.methodInvoke, given parameter-type
		// and argument arrays, rather than being called directly on WebSettings.
		DYUtility.methodInvoke(webSettings,
				"setLoadWithOverviewMode",
				new Class[]{boolean.class},
				new Object[]{true});
		DYUtility.methodInvoke(webSettings,
				"setPluginsEnabled",
				new Class[]{boolean.class},
				new Object[]{true});
		DYUtility.methodInvoke(webSettings,
				"setPluginState",
				new Class[]{WebSettings.PluginState.class},
				new Object[]{WebSettings.PluginState.ON});
		DYUtility.methodInvoke(webSettings,
				"setPluginsEnabled",
				new Class[]{boolean.class},
				new Object[]{true});
		// Plain file access is enabled above, but pages loaded from file URLs are still denied
		// universal and file-to-file access here.
		DYUtility.methodInvoke(webSettings,
				"setAllowUniversalAccessFromFileURLs",
				new Class[]{boolean.class},
				new Object[]{false});
		DYUtility.methodInvoke(webSettings,
				"setAllowFileAccessFromFileURLs",
				new Class[]{boolean.class},
				new Object[]{false});

		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// History, form data and cache are cleared before the first load, so the back button
		// starts with an empty history.
		mWebView.clearHistory();
		mWebView.clearFormData();
		mWebView.clearCache(true);
		mWebView.requestFocus();
		// Downloads are not saved by the WebView; the URL is handed to an ACTION_VIEW intent so
		// another app handles it.
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());

		// The page loads last, after both clients are set, so the first page's title, dialogs and
		// link clicks already go through them.
		mWebView.loadUrl(mUrl);
	}


	

	/**
	 * Replaces the WebView's default JavaScript dialogs with AlertDialogs, pushes page titles into
	 * mTitle, and routes file-input requests to an UploadHandler.
	 */
	class MyWebChromeClient extends WebChromeClient {

        public MyWebChromeClient() {

        }

        private String getTitleFromUrl(String url) {
            String title = url;
            try {
                URL urlObj = new URL(url);
                String host = urlObj.getHost();
                if (host != null && !TextUtils.isEmpty(host)) {
                    title = urlObj.getProtocol() + "://" + host;
                }
                else {
                    // getFile returns the path plus any query; if that is empty, the full URL is
                    // used instead.
                    if (url.startsWith("file:")) {
                        title = urlObj.getFile();
                        if (title == null || TextUtils.isEmpty(title)) {
                            title = url;
                        }
                    }
                }
            }
            catch(Exception e) {
            }
            return title;
        }

        /**
         * Returning true tells the WebView the app shows the dialog itself. setCancelable(false)
         * forces the user to press OK, so result.confirm() always runs and the page's script can
         * continue.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
             
            String newTitle = getTitleFromUrl(url);
            new AlertDialog.Builder(DYWebBrowserActivity.this).setTitle(newTitle).setMessage(message)
                .setPositiveButton(android.R.string.ok,
                 new AlertDialog.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                         result.confirm();
                     }
                  })
                .setCancelable(false)
                .create()
                .show();
    
            return true;
        }

        /**
         * As with alerts, the dialog cannot be dismissed without a button. OK confirms and Cancel
         * cancels, which is what the page's confirm() call returns.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
             
            String newTitle = getTitleFromUrl(url);
            new AlertDialog.Builder(DYWebBrowserActivity.this)
                .setTitle(newTitle)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                 new AlertDialog.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                         result.confirm();
                     }
                  })
                .setNegativeButton(android.R.string.cancel, 
                 new AlertDialog.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                         result.cancel();
                     }
                 })
                .setCancelable(false)
                .create()
                .show();
    
            return true;
        }

		/**
		 * Every title the page reports replaces the text in the navigation-bar title view, even
		 * when that bar is hidden.
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			mTitle.setText(title);
			super.onReceivedTitle(view, title);
		}

		//为了load到文件选择框
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// Overload with only a callback; it delegates with an empty accept type.
			openFileChooser(uploadMsg, "");
		}

		/**
		 * Whatever acceptType it receives, this forwards an empty accept type and the capture
		 * value "filesystem".
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) { 
			openFileChooser(uploadMsg, "", "filesystem");
		}

		@Override 
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) { 
			// A fresh handler is made per request and kept in mUploadHandler, so onActivityResult
			// can give it the chooser's result.
			mUploadHandler = new UploadHandler(DYWebBrowserActivity.this);
			mUploadHandler.openFileChooser(uploadMsg, acceptType, capture);
		}

	}

	class MyWebViewClient extends WebViewClient {
		/**
		 * Every link is loaded in this same WebView, and returning true stops the system from
		 * opening an outside browser.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}


	/**
	 * Adds a fixed-size close button to layoutWeb, placed near the top-right corner of the screen
	 * by margins.
	 */
	private void addCloseButton()
	{
		int width = DYWebBrowserDialog.CLOSE_BUTTON_WIDTH;
		int height = DYWebBrowserDialog.CLOSE_BUTTON_HEIGHT;

		Button close = new Button(this);
		close.setWidth(width);
		close.setHeight(height);

		layoutWeb.addView(close); //使用layout.addView()向layout添加组件
		layoutWeb.requestLayout();

		// Color 0 is fully transparent, so a hidden close button is invisible but still takes
		// clicks.
		if(bHideCloseBtn)
			close.setBackgroundColor(0);
		else
			close.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);

		//click事件处理
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				onBack();
			}
		}; 

		close.setOnClickListener(listener); //使用方法setOnClickListener()为按钮设置单击事件

		ViewGroup.MarginLayoutParams margin=new ViewGroup.MarginLayoutParams(close.getLayoutParams());  	  
		// For a 1080-pixel-wide display, leftMargin = 1080 − 60 − 16 = 1004 and topMargin = 8,
		// placing the button's right edge 16 pixels from the screen edge.
		margin.leftMargin=this.getWindowManager().getDefaultDisplay().getWidth() - width - DYWebBrowserDialog.CLOSE_BUTTON_RIGHT_MARGIN;
		margin.topMargin= + DYWebBrowserDialog.CLOSE_BUTTON_TOP_MARGIN; 
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin); 
		close.setLayoutParams(layoutParams);	
		close.requestLayout();
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.BackBtn){
			mWebView.goBack();
		}
		else if (id==R.id.ForwardBtn) {
			mWebView.goForward();
		}
		else if (id==R.id.RefrashBtn) {
			mWebView.reload();
		}
		else if (id==R.id.BrowserBtn) {
			// Opens mUrl, the URL the activity was started with, not the page currently shown.
			Cocos2dxHelper.openUrl(mUrl);
		}
	}

	/**
	 * Shared by the close button and the back key: the activity finishes, then native code
	 * receives the saved FPS.
	 */
	protected void onBack() 
	{
		finish();
		Cocos2dxHelper.nativeWebBrowserCloseClick(originalFPS);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key always closes the browser rather than stepping back through WebView
		// history; that only happens with the back toolbar button.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only the file-chooser request code is routed, and only when a chooser was opened, since
		// mUploadHandler is null until then.
		if (requestCode == Cocos2dxActivity.RESULT_CODE_FILECHOOSER) {
			if(mUploadHandler != null){
				mUploadHandler.onResult(resultCode, intent);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}


}

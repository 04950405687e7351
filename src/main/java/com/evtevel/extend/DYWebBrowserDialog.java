/*
 * A dialog version of the same in-app browser. It shows the web_browser layout in a window whose
 * size the caller picks and that is capped at the screen size, over a host Cocos2dxActivity held
 * only through a WeakReference. The constructor stores the flags and the capped size. onCreate
 * then sizes the window, looks up views and adds the close button in setControl, and configures
 * and loads the WebView in setWebStyle. JavaScript dialogs, downloads and file choosers use the
 * host activity as their context, and the upload handler is stored on that activity so the
 * chooser's result reaches it. The close button and back key report the saved FPS to native code
 * and dismiss the dialog.
 */
package com.evtevel.extend;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import java.lang.ref.WeakReference;
import java.net.URL;

import org.evtevel.lib.Cocos2dxActivity;
import org.evtevel.lib.Cocos2dxHelper;
import org.evtevel.lib.R;

public class DYWebBrowserDialog extends Dialog implements View.OnClickListener{

	/**
	 * Static, because it must be passed to the superclass constructor before any instance fields
	 * are set.
	 */
	private static int theme = android.R.style.Theme_Translucent_NoTitleBar;

	private String mUrl;
	private boolean bNavBarOn;
	private boolean bToolBarOn;

	private boolean bHideCloseBtn;
	/**
	 * These hold the requested size after the constructor caps it at the display size; setSize
	 * applies them and addCloseButton places the button from width.
	 */
	private int width;
	private int height;
	
	/**
	 * The host activity is held weakly so the dialog does not keep it alive. It supplies the
	 * context for JavaScript dialogs, for download intents, and for storing the upload handler.
	 */
	private WeakReference<Cocos2dxActivity> mWeakActivity;

	/**
	 * Pixel sizes and margins for the close button. DYWebBrowserActivity also reads these
	 * constants for its own close button.
	 */
	public static final int CLOSE_BUTTON_WIDTH = 60;
	public static final int CLOSE_BUTTON_HEIGHT = 60;
	public static final int CLOSE_BUTTON_TOP_MARGIN = 8; 
	public static final int CLOSE_BUTTON_RIGHT_MARGIN = 16; 

	private RelativeLayout layoutTop = null; //创建RelativeLayout,用来存放组件：导航栏
	private RelativeLayout layoutBottom = null; //创建RelativeLayout,用来存放组件：工具栏
	private RelativeLayout layoutWeb = null;
	private int originalFPS = 60;

	private WebView mWebView;
	private TextView mTitle;

	private Button backButton;
	private Button forwardButton;
	private Button refreshButton;
	private Button browserButton;
	

	/**
	 * The window is fetched here only to read the display size; the size itself is applied later
	 * in setSize.
	 */
	public DYWebBrowserDialog(Cocos2dxActivity activity, String StrUrl, int width, int height, boolean bNavBarOn, boolean bToolBarOn, int origFPS, boolean bHideCloseBtn) {
		super(activity, theme);

		this.bNavBarOn = bNavBarOn;
		this.bToolBarOn = bToolBarOn;
		this.bHideCloseBtn = bHideCloseBtn;
		
		mUrl = StrUrl;
		Window wd = this.getWindow();
		int nMaxWidth = wd.getWindowManager().getDefaultDisplay().getWidth();
		int nMaxHeight = wd.getWindowManager().getDefaultDisplay().getHeight();
		int nWidth = width;
		int nHeight = height;
		// Each dimension is capped on its own. For example, a 2000×800 request on a 1080×1920
		// display becomes 1080×800.
		if (nHeight > nMaxHeight)
			nHeight = nMaxHeight;

		if (nWidth > nMaxWidth)
			nWidth = nMaxWidth;

		this.width = nWidth;
		this.height = nHeight;

		mWeakActivity = new WeakReference<Cocos2dxActivity>(activity);
		originalFPS = origFPS;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// setSize changes only the window attributes, so it can run before the views are looked up
		// and wired.
		setContentView(R.layout.web_browser);

		//重新设置大小
		setSize();

		setControl();
		setWebStyle();
	}

	/**
	 * setAttributes must be called again with the changed params; editing lp alone would not
	 * resize the window.
	 */
	private void setSize()
	{
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = width;
		lp.height = height;
		dialogWindow.setAttributes(lp);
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

		// A flag set to false hides its bar with GONE, so the WebView can use that space inside
		// the dialog.
		if(bNavBarOn == false){
			layoutTop.setVisibility(View.GONE);
		}

		if(bToolBarOn == false){
			layoutBottom.setVisibility(View.GONE);
		}

		// Called here, after layoutWeb has been looked up, because the close button is added to
		// that layout.
		addCloseButton();
	}

	@SuppressLint("SetJavaScriptEnabled") 
	private void setWebStyle(){
		// JavaScript is enabled so the page can reach the alert, confirm and file-chooser handlers
		// in MyWebChromeClient.
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);

		// These settings are applied by name through DYUtility.methodInvoke, with parameter-type
		// and argument arrays, rather than by direct calls.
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
		DYUtility.methodInvoke(webSettings,
				"setAllowUniversalAccessFromFileURLs",
				new Class[]{boolean.class},
				new Object[]{false});
		DYUtility.methodInvoke(webSettings,
				"setAllowFileAccessFromFileURLs",
				new Class[]{boolean.class},
				new Object[]{false});

		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// The WebView starts with no history, form data or cache, so a new dialog carries over
		// nothing from an earlier page.
		mWebView.clearHistory();
		mWebView.clearFormData();
		mWebView.clearCache(true);
		mWebView.requestFocus();
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// The view intent is started from the host activity, because a Dialog has no
				// startActivity of its own.
				mWeakActivity.get().startActivity(intent);
			}
		});
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());

		// The URL is loaded only after both clients are installed, so the first page already uses
		// them.
		mWebView.loadUrl(mUrl);
	}


	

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
         * The dialog is built on the host activity. Because it cannot be cancelled by touch, OK is
         * the only way out, so result.confirm() always resolves the page's alert.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
             
            String newTitle = getTitleFromUrl(url);
            new AlertDialog.Builder(mWeakActivity.get()).setTitle(newTitle).setMessage(message)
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
         * OK calls confirm and Cancel calls cancel, which become the true or false that the page's
         * confirm() sees. Returning true suppresses the WebView's own dialog.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
             
            String newTitle = getTitleFromUrl(url);
            new AlertDialog.Builder(mWeakActivity.get())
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
		 * Keeps the navigation-bar title in step with the page title on every report.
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
		 * Whatever acceptType it receives, this passes an empty accept type and capture
		 * "filesystem" to the three-argument form.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) { 
			openFileChooser(uploadMsg, "", "filesystem");
		}

		@Override 
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) { 
			// The handler is stored on the host activity, not the dialog, because a Dialog has no
			// onActivityResult and the chooser's result arrives at the activity.
			mWeakActivity.get().mWebUploadHandler = new UploadHandler(mWeakActivity.get());
			mWeakActivity.get().mWebUploadHandler.openFileChooser(uploadMsg, acceptType, capture);
		}

	}

	class MyWebViewClient extends WebViewClient {
		/**
		 * Link clicks stay inside the dialog's WebView; returning true keeps the system from
		 * handing them elsewhere.
		 */
		@SuppressLint("InlinedApi") public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}


	/**
	 * The button is created with the dialog's context and positioned from the dialog's capped
	 * width, not the display width.
	 */
	private void addCloseButton()
	{
		int width = CLOSE_BUTTON_WIDTH;
		int height = CLOSE_BUTTON_HEIGHT;

		Button close = new Button(this.getContext());
		close.setWidth(width);
		close.setHeight(height);

		layoutWeb.addView(close); //使用layout.addView()向layout添加组件
		layoutWeb.requestLayout();

		// A hidden close button gets the fully transparent color 0, so it is invisible but still
		// closes the dialog.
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
		// For a dialog width of 800, leftMargin = 800 − 60 − 16 = 724, putting the button 16
		// pixels in from the dialog's right edge and 8 pixels from the top.
		margin.leftMargin = this.width - width - CLOSE_BUTTON_RIGHT_MARGIN;
		margin.topMargin= + CLOSE_BUTTON_TOP_MARGIN; 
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
			// Opens the URL the dialog was created with, not the page currently displayed.
			Cocos2dxHelper.openUrl(mUrl);
		}
	}

	protected void onBack() 
	{
		// Native code is told first, with the saved FPS, and then the dialog is dismissed.
		Cocos2dxHelper.nativeWebBrowserCloseClick(originalFPS);
		dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key closes the whole dialog instead of stepping back through the WebView
		// history.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBack();
		}
		return super.onKeyDown(keyCode, event);
	}

}

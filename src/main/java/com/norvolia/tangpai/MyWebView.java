/*
 * Activity that shows either a web address or an HTML string passed in the intent extras url, name
 * and html, with back, forward, refresh and full-screen buttons around a WebView. onCreate wires
 * the buttons, reads the saved text size and then calls ReadParamsFromParent, which sets the title
 * and hands the content to LoadView. LoadView picks the URL or HTML branch from isHTML, maps the
 * text size to a zoom density for URLs, and shows a loading dialog that the WebViewClient
 * dismisses.
 */
package com.norvolia.tangpai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvolia.tangpai.util.tangpaiUtil;

public class MyWebView extends Activity {

	private static final String TAG = "MyWebView";
	TextView tv1 = null;
	/**
	 * Set by ReadParamsFromParent before LoadView; it decides whether LoadView loads a URL or raw
	 * HTML and how tapped links behave.
	 */
	boolean isHTML = false;
	boolean isLog = true;
	WebView viewWeb = null;
	private final String PREFS_NAME = "com.norvolia.tangpai" ;
	/**
	 * Read from preferences under vTextSize with a default of 20; LoadView turns it into a zoom
	 * density.
	 */
	int textSize = 20;
	Button btnBack = null;
	Button btnNext = null;
	Button btnRefresh = null;
	Button btnFull = null;
	LinearLayout titleLayout = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_web_view);
		
		titleLayout = (LinearLayout)findViewById(R.id.MyWebViewLayout01);
		
		ReadPrefence();
		
		// Assigned here so that Back and the buttons work even when no page is loaded.
		viewWeb = (WebView)findViewById(R.id.MyWebViewWV1);
		btnBack = (Button)findViewById(R.id.MyWebViewBtnBack);
		btnBack.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (viewWeb.canGoBack()){
					viewWeb.goBack();
				}
			}						
		});
		btnNext = (Button)findViewById(R.id.MyWebViewBtnNext);
		btnNext.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (viewWeb.canGoForward()){
					viewWeb.goForward();
				}
			}
						
			
		});
		btnRefresh = (Button)findViewById(R.id.MyWebViewBtnRefresh);
		btnRefresh.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				viewWeb.reload();
			}
						
			
		});
		btnFull = (Button)findViewById(R.id.MyWebViewBtnFull);
		btnFull.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each tap toggles the title bar, hiding it to give the page the whole screen or
				// bringing it back.
				if (titleLayout.getVisibility() == View.VISIBLE){
					titleLayout.setVisibility(View.GONE);
				}
				else{
					titleLayout.setVisibility(View.VISIBLE);
				}
			}						
		});
			
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.MyWebViewLayout);
		
		tv1 = (TextView)findViewById(R.id.MyWebViewTV01);
		Button returnButton = (Button)findViewById(R.id.MyWebViewImageButton01);
		returnButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isLog) Log.e(TAG,"return clicked...");
			
				finish();
			}
		});
		Button textSizeButton = (Button)findViewById(R.id.MyWebViewImageButton03);
		textSizeButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isLog) Log.e(TAG,"return clicked...");
				
				ShowDialog();
			}						
		});

		// Runs last because it needs tv1.
		ReadParamsFromParent();
		
	}
	
	private void ShowDialog(){
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Back returns false so the dialog handles it normally and can be cancelled; every other
		// key is consumed.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if( keyCode == KeyEvent.KEYCODE_BACK ){
					return false;
				}
				return true;
			}
		});
			
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.setCancelable(true);
		progressDialog.setIndeterminate(true);
		
	}
	
	public void WritePrefence(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Same key and preferences file that ReadPrefence uses, so a saved size applies the next
		// time the activity is created.
		editor.putInt("vTextSize",textSize );

		editor.commit();
	}
	
	public void ReadPrefence(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
		textSize = settings.getInt("vTextSize", 20);
	}

	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back steps through page history first and closes the activity only when there is none
		// left; other keys return false for default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (viewWeb.canGoBack()){
				viewWeb.goBack();
				return true;
			}
			else{
				this.finish();
			}
		}
		return false;
	}
	
	@SuppressLint("NewApi") 
	private void ReadParamsFromParent(){
		Bundle extras = getIntent().getExtras();
		// An empty Bundle replaces missing extras so the getString calls below return null instead
		// of throwing.
		if (extras == null) extras = new Bundle();
		String url = extras.getString("url");
		String name = extras.getString("name");
		String html = extras.getString("html");
		
		if (name != null && name.length() != 0){
			tv1.setText(name);
		}
		
		// A non-empty url wins over html; with both empty nothing is loaded and the WebView stays
		// blank.
		if (url != null && url.length() != 0){
			isHTML = false;
			LoadView(url,html);
		}
		else if (html != null && html.length() != 0){
			isHTML = true;
			LoadView(url,html);
		}	
	}
	
	
	
	private void LoadView(String url,String html){
		
		viewWeb = (WebView)findViewById(R.id.MyWebViewWV1);
		
		final WebSettings webSettings = viewWeb.getSettings();
		
		viewWeb.getSettings().setJavaScriptEnabled(true);
		
		String userAgent = viewWeb.getSettings().getUserAgentString();  
        viewWeb.getSettings().setUserAgentString(userAgent);  
      
		// Wide viewport with overview mode makes the page start zoomed out to fit the screen
		// width.
		viewWeb.getSettings().setUseWideViewPort(true);
		viewWeb.getSettings().setLoadWithOverviewMode(true);

		// One loading dialog serves both branches; the WebViewClient callbacks below dismiss it
		// when a page finishes or fails.
		ProgressDialog dialog = tangpaiUtil.ShowDialog(this, "载入中", "请稍候...", true, false);
		if (!isHTML && url != null && url.length() != 0){
			if(url.startsWith("outlink-http://")){
				url = url.substring("outlink-".length());
			}
		 	
			ZoomDensity zDensity;
		 	// A size of 20 maps to CLOSE, 12 to FAR and every other size to MEDIUM.
		 	if (textSize == 20)
		 		zDensity = ZoomDensity.CLOSE;
		 	else if (textSize == 12)
		 		zDensity = ZoomDensity.FAR;
		 	else
		 		zDensity = ZoomDensity.MEDIUM;
		 	
		 	webSettings.setDefaultZoom(zDensity);
			viewWeb.setWebViewClient(new WebViewClient(){

				@Override	
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(viewWeb, url);
					dialog.dismiss();
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					dialog.dismiss();
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
				    // Tapped links open inside this WebView rather than elsewhere, and the loading
				    // dialog reappears for each of them.
				    dialog.show();				    
					view.loadUrl(url);
					return true;
				}
			
			});
			viewWeb.loadUrl(url);
		}
		else{
			viewWeb.setWebViewClient(new WebViewClient(){

			

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(viewWeb, url);
					dialog.dismiss();
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					dialog.dismiss();
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView wview, String url)
				{
				    // In HTML mode a tapped link is not loaded; returning true keeps the current
				    // page, so no loading dialog is shown.
					return true;
				}
			
			});
			if(isHTML && html != null && html.length() != 0){
				// The HTML string is rendered directly as UTF-8 text/html with no base URL and no
				// history URL.
				viewWeb.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			}
			
		}
	}
	
	
	
}

/*
 * Shows a web page inside the app. The activity reads the "title" and "uri" extras into static
 * fields that the fragment reads. The fragment loads the URL in onCreateView, turns on JavaScript,
 * built-in zoom and a wide viewport, and installs a client that keeps links inside the WebView.
 * That client shows a progress dialog when a page starts and dismisses it when the page finishes.
 */
package com.tortavel.epo.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortavel.epo.R;

public class Activity_WebView extends BaseActivity{

	/**
	 * Both fields are static so that the static nested fragment can read them; each launch
	 * overwrites them.
	 */
	private static String title = "";
	private static String uri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentFragment(new Fragment_WebView(), false);
		
		title = getIntent().getStringExtra("title");
		// A missing title extra gives an empty title rather than null.
		setTitle(title==null?"":title);
		uri = getIntent().getStringExtra("uri");
	}
	
	
	@Override
	public String getCurrentClassName() {
		return  null;
	}

	public static class Fragment_WebView extends BaseFragment {

		private ProgressDialog progressDialog;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			
			View v = inflater.inflate(R.layout.fragment_webview, null);
			WebView myWebView = (WebView) v.findViewById(R.id.webview);
			// With no uri extra, nothing is loaded and the WebView stays blank.
			if (uri != null) {
				myWebView.loadUrl(uri);
			}
			

			// 具体可用属性，参见API中WebSettings的介绍。
			WebSettings webSettings = myWebView.getSettings();

			// 支持JavaScript
			webSettings.setJavaScriptEnabled(true);

			// 设置可以支持缩放
			webSettings.setBuiltInZoomControls(true);
			// 使用宽视口
			webSettings.setUseWideViewPort(true);
			// A scale of 0 makes the WebView use its default scaling.
			myWebView.setInitialScale(0);
			
			myWebView.setWebViewClient(new MyWebViewClient());
			return v;
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("正在加载...");
			progressDialog.setIndeterminate(false);
			// The dialog can be dismissed with the back key but not by touching outside it.
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		
		private class MyWebViewClient extends WebViewClient {
			// shouldOverrideUrlLoading 表示所有的链接跳转，都在当前WebView内部处理，不使用系统默认的浏览器打开
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			// onPageFinished 当页面加载结束后，删除等待旋转图标
			@Override
			public void onPageFinished(WebView view, String url) {
				// The dialog is dismissed only if it is showing, so finishing a page while no
				// dialog is shown does nothing.
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}

			// onPageStarted 当加载页面开始时，显示等待旋转图标
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The null check covers a page start that arrives before onViewCreated has created
				// the dialog.
				if(progressDialog != null){
					progressDialog.show();
				}
			}
		}
		
		
		
		
	}

}

/*
 * Shows one news item passed in through the starting intent and lets the user share its title as
 * text to one of four social platforms. The fragment reads the item in onCreateView, then fills
 * its views in onViewCreated and starts an async image load whose callback checks the image view's
 * tag before drawing. The share button opens a popup grid, and each grid position calls one
 * platform's send method. Every platform listener reports its result as a message with what 0 to
 * mHandler, which shows it as a toast.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.NewsListAdapter;
import com.tortavel.epo.component.ShareDataList;
import com.tortavel.epo.until.AsyncBitmapLoader;
import com.tortavel.epo.until.Const;
import com.tortavel.epo.widget.CustomButton;

import java.util.ArrayList;
import java.util.HashMap;

public class Activity_NewsDetail extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is built here on the UI thread, so its mHandler field is bound to the main
		// looper.
		setContentFragment(new Fragment_NewsDetail(),false);
		setTitle(getResources().getString(R.string.menu5));
	}

	@Override
	public String getCurrentClassName() {
		return getClass().getName();
	}
	
	/**
	 * Being static, it keeps no reference to an enclosing activity instance and reaches the host
	 * only through getBaseActivity.
	 */
	public static class Fragment_NewsDetail extends BaseFragment{
		private static final String TAG = "Fragment_NewsDetail";
		private TextView title;
		private TextView content;
		private ImageView img;
		private NewsListAdapter.NewsItemData item;
		/**
		 * Filled only when an item was passed; the send methods share whatever it holds, which can
		 * be null.
		 */
		private String shareContent;
		private AsyncBitmapLoader imgLoader;
		private CustomButton shareButton;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.fragment_news_detail, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// Precondition: the intent carries a bundle extra "data" holding the item under
			// "serializable". Without that bundle, getBundleExtra returns null and this line
			// throws.
			item = (NewsListAdapter.NewsItemData) getIntent().getBundleExtra("data").getSerializable("serializable");
			title = (TextView) view.findViewById(R.id.newscontent_title);
			content = (TextView) view.findViewById(R.id.newscontent_content);
			img = (ImageView) view.findViewById(R.id.newscontent_img);
			shareButton = (CustomButton) view.findViewById(R.id.share_button);
			imgLoader = new AsyncBitmapLoader();
			return view;
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			if (item != null){
				title.setText(item.title);
				// For a title "Flood", this gives "Flood," followed by the default share text from
				// resources.
				shareContent = item.title + "," + mContext.getResources().getString(R.string.defaultsharetext);
				content.setText(item.content);
				// The tag is set before loading so the callback can tell whether a bitmap still
				// belongs to this view.
				img.setTag(item.imageUrl);
				if (item.imageUrl == null){
					img.setVisibility(View.GONE);
				} else {
					imgLoader.loadBitmap(img,item.imageUrl,callback, item.imageUrl);
				}
			}
			shareButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A new popup is built on each click and shown at the bottom centre of the
					// window that holds the content view.
					createShareWindow(mContext).showAtLocation((View) getBaseActivity().findViewById(R.id.newscontent_content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
				}
			});
			
		}
		
		/**
		 * Draws a bitmap only if the URL passed back as the first extra parameter still contains
		 * the view's tag. A bitmap for a stale URL is logged and dropped.
		 */
		AsyncBitmapLoader.ImageCallBackWithParams callback = new AsyncBitmapLoader.ImageCallBackWithParams() {
			
			@Override
			public void imageLoad(View imageView, Bitmap bitmap, Object... params) {
				if (imageView != null && bitmap != null){
					try {
						String url = (String) params[0];
						if (url!= null && url.contains((String)imageView.getTag())){
							((ImageView)imageView).setImageBitmap(bitmap);
						} else {
							Log.e(TAG, "returned a bitmap not for the imageview");
						}
					} catch (Exception e){
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
				}
			}
		};
		
		final PopupWindow createShareWindow(Context context){
			ShareSDK.initSDK(mContext);
			PopupWindow window = new PopupWindow(context);
			View v = LayoutInflater.from(context).inflate(R.layout.fragment_share_popupwindow, null);
			GridView gridView = (GridView)v.findViewById(R.id.share_popwindow_gridview);
			ArrayList<HashMap<String, Object>> imagelist = new ArrayList<HashMap<String,Object>>();
			// Replaces the empty list with the platform entries. The adapter binds each map's
			// "img" and "text" values to the icon and label of a grid cell.
			imagelist = ShareDataList.getListData(context);
			SimpleAdapter simpleAdapter = new SimpleAdapter(context, imagelist, 
					R.layout.inner_menuitem, 
					new String[] {"img", "text"},
					new int[] {R.id.menu_image, R.id.menu_text});
			gridView.setAdapter(simpleAdapter);
			//点击事件
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ShareSDK.initSDK(mContext);
					// Positions must follow the order of ShareDataList: 0 WeChat friends, 1
					// Moments, 2 Tencent Weibo, 3 Sina Weibo. Any other position does nothing.
					switch (position) {
					case 0:
						sendWechatContent();
						break;
					case 1:
						sendWechatMomentsContent();
						break;
					case 2:
						sendTecentContent();
						break;
					case 3:
						sendSinaContent();
						break;
					default:
						break;
					}
				}
			});
			
			// 设置弹出窗体的View  
			window.setContentView(v);
			// 设置弹出窗体的宽  
			window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// 设置弹出窗体的高  
			window.setHeight(Const.dip2px(mContext, 200));
			// 设置弹出窗体透明背景并可点击  
			ColorDrawable dw = new ColorDrawable(0x00000000);
			// Outside taps dismiss a PopupWindow only when it has a background drawable, so a
			// fully transparent one is set.
			window.setBackgroundDrawable(dw);
			window.setFocusable(true);
			window.setTouchable(true);
			window.setOutsideTouchable(true);
			// 设置弹出窗体动画效果 
			window.setAnimationStyle(R.style.popwindow_animation);
			return window;
		}
		
		/** 新浪微博
		 */
		final void sendSinaContent(){
			// Shares shareContent as plain text to Sina Weibo and reports the result through
			// mHandler.
			SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
			//设置分享文本
			sp.text = shareContent;
			//获取第三方的平台Sina
			Platform sina = ShareSDK.getPlatform(mContext, SinaWeibo.NAME);
			//设置分享事件回调
			sina.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform platform, int arg1, Throwable throwable) {
					// 回调信息，可以在这里获取详细的错误信息
					// 记录异常信息
					throwable.printStackTrace();
					// Listener callbacks do not run on the UI thread, so each result becomes a
					// message for mHandler instead of a direct toast.
					Message msg = Message.obtain();
					msg.what = 0;
					// An error whose message contains the code 20019 shows the duplicate-content
					// text. Any other error shows the platform's message appended to a generic
					// failure text.
					if (throwable.getMessage() != null && (throwable.getMessage()).contains("\"error_code\":20019")){
						msg.getData().putString("msg", "分享内容重复");
					} else {
						msg.getData().putString("msg", "新浪微博分享出错:"+throwable.getMessage());
					}
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onComplete(Platform platform, int arg1, HashMap<String, Object> result) {
					// 当前是在子线程中，这里执行不了和界面操作相关的代码
					Message msg = Message.obtain();
					msg.what = 0;
					msg.getData().putString("msg", "新浪微博分享成功");
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onCancel(Platform platform, int arg1) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.getData().putString("msg", "新浪微博分享取消");
					mHandler.sendMessage(msg);
				}
			});
			//执行分享
			sina.share(sp);
		}
		
		/** 腾讯微博
		 */
		final void sendTecentContent(){
			// Same flow as the Sina method, but every error gets one fixed message with no code
			// check.
			TencentWeibo.ShareParams sp = new TencentWeibo.ShareParams();
			//设置分享文本
			sp.text = shareContent;
			//获取第三方的平台TencentWeibo
			Platform tencent = ShareSDK.getPlatform(mContext, TencentWeibo.NAME);
			//设置分享事件回调
			tencent.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform platform, int arg1, Throwable throwable) {
					// 回调信息，可以在这里获取详细的错误信息
					// 记录异常信息
					throwable.printStackTrace();
					Message msg = Message.obtain();
					msg.what = 0;
					msg.getData().putString("msg", "腾讯微博分享出错");
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onComplete(Platform platform, int arg1, HashMap<String, Object> result) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.getData().putString("msg", "腾讯微博分享成功");
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onCancel(Platform platform, int arg1) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.getData().putString("msg", "腾讯微博分享取消");
					mHandler.sendMessage(msg);
				}
			});
			//执行分享
			tencent.share(sp);
		}
		
		/** 微信好友
		 */
		final void sendWechatContent(){
			Wechat.ShareParams sp = new Wechat.ShareParams();
			//设置分享文本
			sp.text = shareContent;
			//文本分享
			sp.shareType = Wechat.SHARE_TEXT;
			// The text share type above is set before sharing, since only text is sent.
			Platform wechat = ShareSDK.getPlatform(mContext, Wechat.NAME);
			wechat.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform platform, int arg1, Throwable throwable) {
					// 回调信息，可以在这里获取详细的错误信息
					// 记录异常信息
					throwable.printStackTrace();
					Message msg = Message.obtain();
					msg.what = 0;
					msg.getData().putString("msg", "微信好友分享出错");
					// The throwable rides along in obj, but handleMessage reads only the "msg"
					// string.
					msg.obj = throwable;
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onComplete(Platform platform, int arg1, HashMap<String, Object> result) {
					// 当前是在子线程中，这里执行不了和界面操作相关的代码
					Message msg = Message.obtain();
					msg.what = 0;
					msg.getData().putString("msg", "微信好友分享成功");
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onCancel(Platform platform, int arg1) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.getData().putString("msg", "微信好友分享取消");
					mHandler.sendMessage(msg);
				}
			});
			//执行分享
			wechat.share(sp);
			
		}
		
		/**
		 * Shares shareContent as plain text to WeChat Moments. Unlike the other error handlers,
		 * this onError logs no stack trace before reporting.
		 */
		final void sendWechatMomentsContent(){
			WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
			//设置分享文本
			sp.text = shareContent;
			//文本分享
			sp.shareType = WechatMoments.SHARE_TEXT;
			Platform wechatMoment = ShareSDK.getPlatform(mContext, WechatMoments.NAME);
			wechatMoment.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform platform, int arg1, Throwable throwable) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.getData().putString("msg", "微信朋友圈分享出错");
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onComplete(Platform platform, int arg1, HashMap<String, Object> result) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.getData().putString("msg", "微信朋友圈分享成功");
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onCancel(Platform platform, int arg1) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.getData().putString("msg", "微信朋友圈分享取消");
					mHandler.sendMessage(msg);
				}
			});
			//执行分享
			wechatMoment.share(sp);
			
		}
		
		/**
		 * Runs on the looper it was created on. Posting here lets the background share callbacks
		 * show toasts on the UI thread.
		 */
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Every sender uses what 0, so other codes are ignored.
				switch (msg.what) {
				
				case 0:
					//显示信息
					String str = msg.getData().getString("msg");
					// Uses the fragment's mContext, so it depends on that context still being
					// valid when the message arrives.
					Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			};
		};
	}
}

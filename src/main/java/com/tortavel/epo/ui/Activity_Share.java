/*
 * Provides a screen for sharing typed text to social platforms. The activity logs a statistics
 * event, installs Fragment_Share and sets the title. When the button is pressed, the fragment
 * copies the text into shareContent and rejects blank input. It then hides the keyboard and shows
 * a bottom popup grid of targets. Tapping a cell dispatches by position to one of four ShareSDK
 * senders, each sharing shareContent and reporting success, error or cancel through mHandler,
 * which shows the result as a toast on the main thread.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mobstat.StatService;
import com.tortavel.epo.R;
import com.tortavel.epo.component.ShareDataList;
import com.tortavel.epo.until.Const;
import com.tortavel.epo.widget.CustomButton;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.util.ArrayList;
import java.util.HashMap;

public class Activity_Share extends BaseActivity {
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//百度统计
		StatService.onEvent(this, getResources().getString(R.string.mobstat_share), getResources().getString(R.string.mobstat_share), 1);
		//保存上下文
		context=this;
		//设置fragment
		setContentFragment(new Fragment_Share(),false);
		setTitle(getResources().getString(R.string.menu5));
	}

	@Override
	public String getCurrentClassName() {
		// Uses the runtime class, so a subclass reports its own name rather than Activity_Share.
		return this.getClass().getName();
	}

	/**
	 * As a static nested class it holds no reference to the outer activity and reaches it only
	 * through getBaseActivity and the inherited mContext.
	 */
	public static class Fragment_Share extends BaseFragment{

		private IWXAPI api;
		private CustomButton shareButton;
		EditText shareEdittext;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// Inflating with a null parent drops the root's XML layout params, which is why
			// MATCH_PARENT params are set by hand on the next line.
			View rootView = inflater.inflate(R.layout.fragment_share,null);
			rootView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			shareButton=(CustomButton)rootView.findViewById(R.id.share_button);
			shareEdittext=(EditText)rootView.findViewById(R.id.share_edittext);
			return rootView;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			// The WeChat API handle is created and registered here, before the click listener
			// exists, so it is ready before any share can start.
			initWeixinShare();

			shareButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The text is captured at click time into the field that every sender reads,
					// so the popup always shares what was in the box when the button was pressed.
					shareContent=shareEdittext.getText().toString();
					// Only non-blank text goes on: the keyboard is hidden through the focused
					// view's window token, then a fresh popup is built and anchored bottom-centre
					// in the window holding share_button.
					if(checkContent(shareContent)){
						//隐藏软件盘
						InputMethodManager imm = (InputMethodManager)getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getBaseActivity().getCurrentFocus().getWindowToken(), 0);		
						//弹出分享窗口
						createShareWindow(mContext).showAtLocation((View) getBaseActivity().findViewById(R.id.share_button), Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 0);
					}
				}
			});
		}

		//content检测事件
		final boolean checkContent(String shareContent){
			// Trimming makes whitespace-only input count as empty, e.g. "   " gives length 0, so a
			// toast is shown and false is returned.
			if(shareContent.trim().length()<=0){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.share_empty_tips), Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}

		/**
		 * Shared state between the click handler, which writes it, and all the send methods, which
		 * read it.
		 */
		String shareContent;

		//创建popuwindow对象
		final PopupWindow createShareWindow(Context context){
			//初始化分享SDK
			ShareSDK.initSDK(mContext);
			// A new popup and adapter are built on every call, so nothing from a previous share
			// window is reused.
			PopupWindow mPopupWindow = new PopupWindow(context);
			//获取界面对象
			View popupView =((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_share_popupwindow, null);
			GridView gridView=(GridView) popupView.findViewById(R.id.share_popwindow_gridview);
			//初始化数据容器
			ArrayList<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();
			//获取数据
			list=ShareDataList.getListData(context);
			//设置Apdater
			SimpleAdapter simpleAdapter=new SimpleAdapter(context, list, R.layout.inner_menuitem, new String[]{"img","text"},
					new int[]{R.id.menu_image,R.id.menu_text});
			// Each map from ShareDataList supplies "img" and "text", bound in that order to
			// menu_image and menu_text in each grid cell.
			gridView.setAdapter(simpleAdapter);

			//gridView监听
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					ShareSDK.initSDK(mContext);
					// Positions must match the order ShareDataList returns its items: 0 WeChat
					// friends, 1 Moments, 2 Tencent Weibo, 3 Sina Weibo; any other position does
					// nothing, so reordering the list needs this switch changed too.
					switch (position) {
					case 0:
						//微信
						sendWechatContent();
						break;
					case 1:
						//微信朋友圈					
						sendWechatMomentsContent();
						break;
					case 2:
						//腾讯微博
						sendTecentContent();
						break;
					case 3:
						//新浪微博
						sendSinaContent();
						break;
					default:
						break;
					}
				}
			});

			//设置内容视图
			mPopupWindow.setContentView(popupView);
			mPopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			// Height is a fixed 200 dp converted to pixels for the device density; width spans the
			// parent.
			mPopupWindow.setHeight(Const.dip2px(mContext, 200));
			// With alpha zero this ARGB value gives a fully transparent background, and having a
			// background set lets touches outside the popup dismiss it.
			ColorDrawable cd = new ColorDrawable(0x000000);  
			mPopupWindow.setBackgroundDrawable(cd);
			//设置触摸属性
			mPopupWindow.setFocusable(true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);

			//设置展示动画
			mPopupWindow.setAnimationStyle(R.style.popwindow_animation);
			return mPopupWindow;
		}


		//发送纯文字内容到微信
		private void sendWXContent() {
			// Sends the shared text straight through the WeChat SDK into a chat session, tagging
			// the request with a time-based transaction id.
			WXTextObject textObj = new WXTextObject();
			textObj.text = shareContent;
			WXMediaMessage msg = new WXMediaMessage(); 
			msg.mediaObject = textObj; 
			msg.description = shareContent;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text");
			req.message =msg; req.scene =SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		} 

		private String buildTransaction(final String type) { 
			// Prefixes the current time in milliseconds with the type, e.g. type "text" at time
			// 12345 gives "text12345"; a null type gives just "12345".
			return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis(); 
		} 

		// 微信开放平台注册的appid
		private static final String APP_ID = "YOUR_WECHAT_APP_ID";
		//初始化微信插件
		private void initWeixinShare() {
			// 通过WXAPIFactory工厂，获取IWXAPI的实例
			api = WXAPIFactory.createWXAPI(mContext, APP_ID, false);
			// 将应用的appId注册到微信
			api.registerApp(APP_ID);
		}

		// 定义状态标识
		private static final int MSG_SINA_SUCCESS = 0;
		/**
		 * Created without an explicit Looper, it handles messages on the thread that built the
		 * fragment; the platform callbacks post here instead of toasting directly, and all four
		 * senders use MSG_SINA_SUCCESS with the text under the "msg" key.
		 */
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case MSG_SINA_SUCCESS:
					//弹出提示窗口
					Toast.makeText(mContext, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
					break;
				}
			}

		};


		//新浪
		final void sendSinaContent(){
			// Each sender follows the same order: fill params with shareContent, fetch the
			// platform, attach the listener, then call share, so the listener is in place before
			// any callback can arrive.
			SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
			sp.text = shareContent;

			//调用方法授权并分享
			Platform sinaWeibo = ShareSDK.getPlatform(mContext, SinaWeibo.NAME);
			sinaWeibo.setPlatformActionListener(new PlatformActionListener() {

				public void onError(Platform arg0, int arg1, Throwable arg2) {
					arg2.printStackTrace();
					//处理消息，不能直接Toast，非UI线程
					Message msg = Message.obtain();
					msg.what = MSG_SINA_SUCCESS;
					// When the SDK error text contains error_code 20019, a duplicate-content
					// message is shown; any other error shows a generic prefix plus the SDK's
					// message.
					if (arg2.getMessage().contains("\"error_code\":20019")) {
						msg.getData().putString("msg",  "分享内容重复");
					} else {
						msg.getData().putString("msg",  "新浪微博分享出错:"+arg2.getMessage());
					}
					mHandler.sendMessage(msg);
				}

				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					//处理消息，不能直接Toast，非UI线程
					Message msg = Message.obtain();
					msg.what = MSG_SINA_SUCCESS;
					msg.getData().putString("msg", "新浪微博分享成功");
					mHandler.sendMessage(msg);
				}

				public void onCancel(Platform arg0, int arg1) {
					//处理消息，不能直接Toast，非UI线程
					Message msg = Message.obtain();
					msg.what = MSG_SINA_SUCCESS;
					msg.getData().putString("msg", "新浪微博分享取消");
					mHandler.sendMessage(msg);
				}
			});

			// 执行分享
			sinaWeibo.share(sp);

		}

		/**
		 * Same flow as the Sina sender but for Tencent Weibo, with fixed messages that do not
		 * include the error text.
		 */
		final void sendTecentContent(){
			TencentWeibo.ShareParams sp = new TencentWeibo.ShareParams();
			sp.text = shareContent;
			//调用方法授权并分享
			Platform tencentWeibo = ShareSDK.getPlatform(mContext, TencentWeibo.NAME);
			tencentWeibo.setPlatformActionListener(new PlatformActionListener() {

				public void onError(Platform arg0, int arg1, Throwable arg2) {
					arg2.printStackTrace();
					//处理消息，不能直接Toast，非UI线程
					Message msg = Message.obtain();
					msg.what = MSG_SINA_SUCCESS;
					msg.getData().putString("msg",  "腾讯微博分享出错");
					mHandler.sendMessage(msg);
				}

				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					//处理消息，不能直接Toast，非UI线程
					Message msg = Message.obtain();
					msg.what = MSG_SINA_SUCCESS;
					msg.getData().putString("msg", "腾讯微博分享成功");
					mHandler.sendMessage(msg);
				}

				public void onCancel(Platform arg0, int arg1) {
					Message msg = Message.obtain();
					msg.what = MSG_SINA_SUCCESS;
					msg.getData().putString("msg", "腾讯微博分享取消");
					mHandler.sendMessage(msg);
				}
			});

			// 执行分享
			tencentWeibo.share(sp);
		}

		/**
		 * SHARE_TEXT sends plain text to a WeChat friend; on error the throwable is also attached
		 * as msg.obj alongside the toast text.
		 */
		final void sendWechatContent(){
			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.text =shareContent;
			//分享到朋友
			sp.shareType =Platform.SHARE_TEXT;
			Platform wechatFriends = ShareSDK.getPlatform(mContext, Wechat.NAME);
			wechatFriends.setPlatformActionListener(new PlatformActionListener() {
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					arg2.printStackTrace();
					//处理消息，不能直接Toast，非UI线程
					Message msg = Message.obtain();
					msg.what = MSG_SINA_SUCCESS;
					msg.getData().putString("msg",  "微信好友分享出错");
					msg.obj=arg2;
					mHandler.sendMessage(msg);
				}

				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					//处理消息，不能直接Toast，非UI线程
					Message msg = Message.obtain();
					msg.what = MSG_SINA_SUCCESS;
					msg.getData().putString("msg", "微信好友分享成功");
					mHandler.sendMessage(msg);
				}

				public void onCancel(Platform arg0, int arg1) {
					//处理消息，不能直接Toast，非UI线程
					Message msg = Message.obtain();
					msg.what = MSG_SINA_SUCCESS;
					msg.getData().putString("msg", "微信好友分享取消");
					mHandler.sendMessage(msg);
				}
			});
			// 执行分享
			wechatFriends.share(sp);
		}

		/**
		 * Same flow as the WeChat friends sender, posting to Moments; its error callback prints no
		 * stack trace and attaches no throwable.
		 */
		final void sendWechatMomentsContent(){
			WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
			sp.text =shareContent;
			sp.shareType =Platform.SHARE_TEXT;
			Platform wechatFavorite = ShareSDK.getPlatform(mContext, WechatMoments.NAME);
			wechatFavorite.setPlatformActionListener(new PlatformActionListener() {
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					//处理消息，不能直接Toast，非UI线程
					Message msg = Message.obtain();
					msg.what = MSG_SINA_SUCCESS;
					msg.getData().putString("msg", "微信朋友圈分享出错");
					mHandler.sendMessage(msg);
				}

				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					//处理消息，不能直接Toast，非UI线程
					Message msg = Message.obtain();
					msg.what = MSG_SINA_SUCCESS;
					msg.getData().putString("msg", "微信朋友圈分享成功");
					mHandler.sendMessage(msg);
				}

				public void onCancel(Platform arg0, int arg1) {
					//处理消息，不能直接Toast，非UI线程
					Message msg = Message.obtain();
					msg.what = MSG_SINA_SUCCESS;
					msg.getData().putString("msg", "微信朋友圈分享取消");
					mHandler.sendMessage(msg);
				}
			});
			// 执行分享
			wechatFavorite.share(sp);
		}
	}
}

/*
 * The activity logs a share event to Baidu stats, shows Fragment_Share, sets the title and turns
 * WeChat SDK response codes into toasts. The fragment reads the edit box on each button press.
 * Non-blank text hides the keyboard and opens a bottom popup grid of share targets. The tapped
 * grid position picks one of four ShareSDK platforms, and each is sent the text stored in
 * shareContent. Every platform listener posts a what-0 message carrying a "msg" string to
 * mHandler, which shows it as a toast.
 */
package com.tortavel.epo.wxapi;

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
import com.tortavel.epo.ui.BaseActivity;
import com.tortavel.epo.ui.BaseFragment;
import com.tortavel.epo.widget.CustomButton;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 调用百度的接口，进行每个页面的数据统计
		StatService.onEvent(this, getResources().getString(R.string.mobstat_share),
				getResources().getString(R.string.mobstat_share), 1);

		context = this;
		
		// The share UI lives wholly in the fragment; the activity adds only the title and the
		// WeChat callbacks.
		setContentFragment(new Fragment_Share(), false);
		setTitle(getResources().getString(R.string.menu5));
	}

	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	@Override
	public void onReq(BaseReq req) {
		// Incoming WeChat requests of every type are ignored.
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Holds a string resource id chosen from the response code. Any code other than success,
		// user cancel or auth denied maps to the unknown-error text.
		int result = 0;
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Declared static so the system can recreate it without an outer activity instance. It reaches
	 * its host through getBaseActivity and mContext.
	 */
	public static class Fragment_Share extends BaseFragment {
		// 微信分享
		private IWXAPI api;

		private CustomButton shareButton;
		EditText shareEdittext;
		/**
		 * Snapshot of the edit box, taken at each button press. The send methods read this field,
		 * so text edited after the popup opens is not what gets shared.
		 */
		String shareContent;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			
			// Inflated without a parent, so full-size LinearLayout params are set explicitly.
			View convertView = inflater.inflate(R.layout.fragment_share, null);
			convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			
			shareButton = (CustomButton) convertView.findViewById(R.id.share_button);
			shareEdittext = (EditText) convertView.findViewById(R.id.share_edittext);
			
			return convertView;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			
			// The WeChat API object is created and registered before the share button can be
			// pressed.
			initWeixinShare();
			
			shareButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					shareContent = shareEdittext.getText().toString();
					
					// Only non-blank text goes on; checkContent shows its own toast otherwise.
					if (checkContent(shareContent)) {
						// 人性化的隐藏输入法键盘
				        InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(
				        				Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(getBaseActivity().getCurrentFocus().getWindowToken(), 0);
				        // 显示分享选择框
						PopupWindow pw = createShareWindow(mContext);
						// A fresh popup is built on every valid press. It is shown at the bottom
						// centre of the window that holds the share button, with no offset.
						pw.showAtLocation((View) getBaseActivity().findViewById(R.id.share_button),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}
			});
		}
		
		/**
		 * 初始化微信分享
		 */
		private void initWeixinShare() {
			// 通过WXAPIFactory工厂，获取IWXAPI的实例
			this.api = WXAPIFactory.createWXAPI(mContext, "WECHAT_APP_ID_PLACEHOLDER", false);
			
			// 将该app注册到微信
			this.api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
		}

		/**
		 * 判断分享内容是否为空
		 * 
		 * @param shareContent
		 * @return
		 */
		final boolean checkContent(String shareContent) {
			// Whitespace counts as empty. For "   ", trim gives "" with length 0, so the tip
			// toasts and false is returned.
			if (shareContent.trim().length() <= 0) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.share_empty_tips), 
						Toast.LENGTH_SHORT).show();
				return false;
			} else {
				return true;
			}
		}

		/**
		 * 创建分享选择框
		 */
		final PopupWindow createShareWindow(Context cx) {
			// ShareSDK is initialised here, before any send method calls getPlatform; those
			// methods are reached only from this popup's grid.
			ShareSDK.initSDK(mContext);
			
			// 创建一个PopupWindow
			final PopupWindow share_window = new PopupWindow(cx);
			// 加载popupwindow的布局文件
			View contentView = LayoutInflater.from(cx).inflate(
					R.layout.fragment_share_popupwindow, null);
			
			GridView itemGv = (GridView) contentView
					.findViewById(R.id.share_popwindow_gridview);
						
			List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
			// Each entry needs "img" and "text" keys for the adapter below. The entries' order
			// must match the positions handled in the click switch.
			listData = ShareDataList.getListData(cx);

			SimpleAdapter lva = new SimpleAdapter(cx, listData, R.layout.inner_menuitem, new String[] { "img",
					"text" }, new int[] { R.id.menu_image,
					R.id.menu_text });
			itemGv.setAdapter(lva);
			
			itemGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int arg2,
						long arg3) {
					// arg2 is the tapped position. Positions 0 to 3 map to the four targets in
					// list order, and any other position does nothing.
					switch (arg2) {
					case 0:
						// 微信好友
						sendWechatContent();
						break;

					case 1:
						// 微信朋友圈
						sendWechatMomentsContent();
						break;

					case 2:
						// 腾讯微博
						sendTecentContent();
						break;

					case 3:
						// 新浪微博
						sendSinaContent();
						break;

					default:
						break;
					}
				}
			});
			
			// 设置PopupWindow的View
			share_window.setContentView(contentView);
			// 设置弹出窗体的宽
			share_window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// 设置弹出窗体的高
			share_window.setHeight(250);
			// 实例化一个透明的ColorDrawable
			ColorDrawable dw = new ColorDrawable(0);
			// 设置弹出窗体的背景
			share_window.setBackgroundDrawable(dw);
			// With focus, outside touches and a background drawable set, a tap outside the popup
			// or the back key dismisses it.
			share_window.setFocusable(true);
			share_window.setTouchable(true); 
			share_window.setOutsideTouchable(true);
			// 设置动画
			share_window.setAnimationStyle(R.style.popwindow_animation);
			return share_window;
		}

		/**
		 * 给微信发送信息
		 */
		private void sendWXContent() {
			// 初始化一个WXTextObject对象
			WXTextObject wxTextObject = new WXTextObject();
			wxTextObject.text = shareContent;

			// 用WXTextObject对象初始化一个WXMediaMessage对象
			WXMediaMessage wxMediaMessage = new WXMediaMessage();
			wxMediaMessage.mediaObject = wxTextObject;
			wxMediaMessage.description = shareContent;

			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// transaction字段用于唯一标识一个请求（SendMessageToWX.Req.transaction）
			req.transaction = buildTransaction("text");
			req.message = wxMediaMessage;
			// 发送到会话
			req.scene = SendMessageToWX.Req.WXSceneSession;
			// 调用api接口发送数据到微信
			api.sendReq(req);
		}

		/**
		 * 构造唯一标识
		 * @param type
		 * @return
		 */
		private String buildTransaction(final String type) {
			return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
					+ System.currentTimeMillis();
		}

		/**
		 * 显示分享结果提示
		 */
		Handler mHandler = new Handler() {

			// The handler is bound to the looper of the thread that constructs the fragment, so
			// the toasts run there whichever thread the platform callbacks arrive on. Only what 0
			// is handled, and its text comes from the "msg" key of the message's data bundle.
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(mContext, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			};
		};

		/**
		 * 新浪微博分享
		 */
		final void sendSinaContent() {
			SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
			sp.text = shareContent;
			// Each call fetches the platform and replaces its listener before sharing, so results
			// are reported through the listener set most recently.
			Platform sina = ShareSDK.getPlatform(mContext, SinaWeibo.NAME);

			sina.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform platform, int action, Throwable t) {
					Message msg = Message.obtain();
					msg.what = 0;
					// A throwable whose message contains error_code 20019 is reported with the
					// duplicate-content text. Any other, including one with a null message, falls
					// to the generic text, which in the null case ends in "null".
					if (t.getMessage() != null && t.getMessage().contains("\"error_code\":20019")) {
						msg.getData().putString("msg", "分享内容重复");
					} else {
						msg.getData().putString("msg", "新浪微博分享出错:"+t.getMessage());
					}

					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> res) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.getData().putString("msg", "新浪微博分享成功");
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onCancel(Platform platform, int action) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.getData().putString("msg", "新浪微博分享取消");
					mHandler.sendMessage(msg);
				}
			});

			sina.share(sp);
		}

		/**
		 * 腾讯微博分享
		 */
		final void sendTecentContent() {
			// Tencent Weibo gets text only, and its error toast leaves out the throwable's
			// message, unlike the Sina one.
			TencentWeibo.ShareParams sp = new TencentWeibo.ShareParams();
			sp.text = shareContent;
			
			Platform tencent = ShareSDK.getPlatform(mContext, TencentWeibo.NAME);
			tencent.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform platform, int action, Throwable t) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.getData().putString("msg", "腾讯微博分享出错");
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> res) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.getData().putString("msg", "腾讯微博分享成功");
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onCancel(Platform platform, int action) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.getData().putString("msg", "腾讯微博分享取消");
					mHandler.sendMessage(msg);
				}
			});

			tencent.share(sp);
		}

		/**
		 * 微信好友
		 */
		final void sendWechatContent() {
			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.text = shareContent;
			// SHARE_TEXT tells ShareSDK to send plain text, as the Moments variant below also
			// does.
			sp.shareType = Platform.SHARE_TEXT;
			
			Platform wechat = ShareSDK.getPlatform(mContext, Wechat.NAME);
			wechat.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform platform, int action, Throwable t) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.getData().putString("msg", "微信好友分享出错");
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> res) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.getData().putString("msg", "微信好友分享成功");
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onCancel(Platform platform, int action) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.getData().putString("msg", "微信好友分享取消");
					mHandler.sendMessage(msg);
				}
			});

			wechat.share(sp);
		}

		/**
		 * 微信朋友圈
		 */
		final void sendWechatMomentsContent() {
			// Same flow as sendWechatContent, but the platform name sends the text to the Moments
			// timeline rather than to a chat.
			WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
			sp.text = shareContent;
			sp.shareType = Platform.SHARE_TEXT;
			
			Platform wechatMoment = ShareSDK.getPlatform(mContext, WechatMoments.NAME);
			wechatMoment.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform platform, int action, Throwable t) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.getData().putString("msg", "微信朋友圈分享出错");
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> res) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.getData().putString("msg", "微信朋友圈分享成功");
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onCancel(Platform platform, int action) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.getData().putString("msg", "微信朋友圈分享取消");
					mHandler.sendMessage(msg);
				}
			});

			wechatMoment.share(sp);
		}
	}
}

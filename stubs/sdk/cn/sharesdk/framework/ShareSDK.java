// Stand-in for the ShareSDK framework class of the same name: hands out the four share
// platforms the app uses; nothing leaves the device.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	/** Nothing to set up in the stand-in. */
	public static void initSDK(Context context) {
	}

	/** A new platform object for the given NAME, or null for an unknown name. */
	public static Platform getPlatform(Context context, String name) {
		if (Wechat.NAME.equals(name))
			return new Wechat();
		if (WechatMoments.NAME.equals(name))
			return new WechatMoments();
		if (TencentWeibo.NAME.equals(name))
			return new TencentWeibo();
		if (SinaWeibo.NAME.equals(name))
			return new SinaWeibo();
		return null;
	}
}

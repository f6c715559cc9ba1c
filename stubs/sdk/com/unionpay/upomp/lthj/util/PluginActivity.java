// Stand-in for the UnionPay payment plugin's screen: reads the LanchPay.Req XML (byte[] extra
// "xml"), answers with a LanchPay.Rsp XML in the same extra (respCode "0000" only when
// PluginHelper.setPayResult(true) was called and the request names an order) and finishes.
package com.unionpay.upomp.lthj.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class PluginActivity extends Activity {

	private static final String[] ECHOED = { "merchantId", "merchantOrderId", "merchantOrderTime" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<String, String> req = parse(getIntent().getByteArrayExtra("xml"));
		boolean pay = PluginHelper.getPayResult() && req.get("merchantOrderId") != null
				&& req.get("merchantOrderId").length() > 0;

		StringBuilder rsp = new StringBuilder(
				"<?xml version='1.0' encoding='UTF-8'?><upomp application='LanchPay.Rsp' version='1.0.0'>");
		for (String tag : ECHOED)
			element(rsp, tag, req.get(tag));
		element(rsp, "respCode", pay ? "0000" : "0001");
		element(rsp, "respDesc", pay ? "支付成功" : "支付未完成");
		rsp.append("</upomp>");

		Intent data = new Intent();
		data.putExtra("xml", rsp.toString().getBytes(StandardCharsets.UTF_8));
		setResult(RESULT_OK, data);
		finish();
	}

	/** The text of each element of the request; empty for a missing or unreadable request. */
	private static Map<String, String> parse(byte[] xml) {
		Map<String, String> fields = new HashMap<String, String>();
		if (xml == null)
			return fields;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(new String(xml, StandardCharsets.UTF_8)));
			for (int evt = parser.getEventType(); evt != XmlPullParser.END_DOCUMENT; evt = parser.next()) {
				if (evt == XmlPullParser.START_TAG && parser.getDepth() == 2)
					fields.put(parser.getName(), parser.nextText());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fields;
	}

	private static void element(StringBuilder sb, String tag, String text) {
		String t = text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		sb.append('<').append(tag).append('>').append(t).append("</").append(tag).append('>');
	}
}

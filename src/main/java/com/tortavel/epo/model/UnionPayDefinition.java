/*
 * Builds the launch request XML for the UnionPay payment plugin, starts the plugin with it, and
 * turns the plugin's response XML back into fields. A caller fills an Upomp_Pay_Info, passes
 * getLanchPay's result to start_upomp_pay, and later gives the returned XML text to parse, which
 * yields an Upomp_Rsp_Info or null.
 */
package com.tortavel.epo.model;

import android.app.Activity;
import android.os.Bundle;
import android.util.Xml;

import com.unionpay.upomp.lthj.util.PluginHelper;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UnionPayDefinition {

	public static final String RESPCODE = "respCode";
	public static final String UPOMP = "upomp";
	public static final String MERCHANTID = "merchantId";
	public static final String MERCHANTORDERID = "merchantOrderId";
	public static final String MERCHANTORDERTIME = "merchantOrderTime";
	public static final String RESPDESC = "respDesc";

	/**
	 * Only merchantId, idStr, createTimeStr and xmlSign go into getLanchPay's XML.
	 */
	public static class Upomp_Pay_Info {
		public String amount;
		public String idStr;
		public String createTimeStr;
		public String xmlSign;
		public String respCode;
		public String respDesc;
		public String merchantId;
	}

	public static class Upomp_Rsp_Info {
		public String respCode;
		public String respDesc;
		public String merchantId;
		public String merchantOrderId;
		public String merchantOrderTime;
	}

	/**
	 * Values are joined in unescaped, so none may contain XML markup characters; a null field
	 * becomes the text "null".
	 */
	public static String getLanchPay(Upomp_Pay_Info info) {
		String lanchpay = "<?xml version='1.0' encoding='UTF-8' ?>"
				+ "<upomp  application='LanchPay.Req' version='1.0.0' >"
				+ "<merchantId>" + info.merchantId + "</merchantId>"
				+ "<merchantOrderId>" + info.idStr + "</merchantOrderId>"
				+ "<merchantOrderTime>" + info.createTimeStr
				+ "</merchantOrderTime>" + "<sign>" + info.xmlSign
				+ "</sign></upomp>";

		return lanchpay;
	}

	public static final String CMD_PAY_PLUGIN = "cmd_pay_plugin";

	public static void start_upomp_pay(Activity activity, String LanchPay) {
		byte[] to_upomp = LanchPay.getBytes();

		Bundle bundle = new Bundle();
		bundle.putByteArray("xml", to_upomp);
		bundle.putString("action_cmd", CMD_PAY_PLUGIN);
		bundle.putBoolean("test", false);// true为测试环境，false为生产环境
		PluginHelper.LaunchPlugin(activity, bundle);
	}

	public static Upomp_Rsp_Info parse(String xmldata) {
		Upomp_Rsp_Info rsp_info = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			// A null xmldata makes StringReader throw NullPointerException, which is not caught
			// here.
			StringReader xmlReader = new StringReader(xmldata);
			xmlParser.setInput(xmlReader);
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG: {
					String tag = xmlParser.getName();
					
					// Tags match without regard to case; child tags before the first upomp tag are
					// skipped, and a second upomp tag starts a new holder, dropping fields already
					// read.
					if(tag.equalsIgnoreCase(UPOMP)){
						rsp_info = new Upomp_Rsp_Info();
					}else if(rsp_info!=null){
						if(tag.equalsIgnoreCase(MERCHANTID)){
							// nextText leaves the parser on the end tag, which the next() at the
							// loop's end then passes; e.g.
							// <upomp><respCode>0000</respCode></upomp> gives respCode "0000" and
							// null for the rest.
							rsp_info.merchantId = xmlParser.nextText();
						}else if(tag.equalsIgnoreCase(MERCHANTORDERID)){
							rsp_info.merchantOrderId = xmlParser.nextText();
						}else if(tag.equalsIgnoreCase(MERCHANTORDERTIME)){
							rsp_info.merchantOrderTime = xmlParser.nextText();
						}else if(tag.equalsIgnoreCase(RESPCODE)){
							rsp_info.respCode = xmlParser.nextText();
						}else if(tag.equalsIgnoreCase(RESPDESC)){
							rsp_info.respDesc = xmlParser.nextText();	
						}
					}
					
					break;
				}
				default:
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// A parse error stops the loop and whatever was filled so far is returned, possibly a
			// partial holder.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rsp_info;
	}
}

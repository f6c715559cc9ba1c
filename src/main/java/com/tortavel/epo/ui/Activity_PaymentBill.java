/*
 * Shows one electricity bill passed in through the launching intent and offers two ways to pay
 * what is owed: a bank real-time deduction request and a card payment order. Both click handlers
 * clean the owed amount with formatAmount, stop with a toast when it is zero or less, ask for
 * confirmation, then run an async task whose listener reports the server's code in a toast. A
 * successful card order starts an external payment flow, and the reply comes back to the
 * activity's onActivityResult, which decodes it and returns on success. invalidateTime and
 * getCurrentTimeFromInternet share the df formatter to compare a network-reported time of day
 * against a late-evening window.
 */
package com.tortavel.epo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.BillListAdapter;
import com.tortavel.epo.model.UnionPayDefinition;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.RequestPayTask;
import com.tortavel.epo.task.RuntimePayTask;
import com.tortavel.epo.widget.AlertDialogBuilder;
import com.tortavel.epo.widget.CustomButton;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Hosts the bill fragment as its content and supplies the result handler for the card payment
 * flow.
 */
public class Activity_PaymentBill extends BaseActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentFragment(new Fragment_PaymentBill(), false);

		setTitle(R.string.menu2);

	}

	public static class Fragment_PaymentBill extends BaseFragment {
		@SuppressWarnings("unused")
		private static final String TAG = "Fragment_PaymentBill";

		private TextView number;
		private TextView userName;
		private TextView elecAddress;
		private TextView currentNumber;
		private TextView ownMoney;
		private ImageView mCUP;
		private CustomButton rtbtn;

		private LinearLayout lastLayout;
		private ImageView lastSplitImg;
		private TextView lastNumber;

		private LinearLayout contentTextLayout;

		/**
		 * Html.fromHtml turns the anchor into a clickable span, and the LinkMovementMethod set in
		 * onViewCreated lets taps on it open the link.
		 */
		private String htmlLinkText = "温馨提示:如需通过支付宝缴费,请登录<a style=\"color:red;\" href='http://service.example/'>网上营业厅</a>支付。";

		private TextView zhiFuBaoTV;
		
		@SuppressLint("SimpleDateFormat")
		private DateFormat df = new SimpleDateFormat("HH:mm:ss");
		
		@SuppressLint("InflateParams")
		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// With a null parent the root's own layout parameters are dropped, so the next line
			// sets full width and height explicitly.
			final View view = inflater.inflate(R.layout.fragment_paymentbill, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			number = (TextView) view.findViewById(R.id.paymentbill_accountnumber);
			userName = (TextView) view.findViewById(R.id.paymentbill_accountusername);
			elecAddress = (TextView) view.findViewById(R.id.paymentbill_elecaddress);
			currentNumber = (TextView) view.findViewById(R.id.paymentbill_currentnumber);
			ownMoney = (TextView) view.findViewById(R.id.paymentbill_ownmoney);
			mCUP = (ImageView) view.findViewById(R.id.cup);
			rtbtn = (CustomButton) view.findViewById(R.id.auto_realtime_deduct);

			lastLayout = (LinearLayout) view.findViewById(R.id.paymentbill_last_layout);
			lastSplitImg = (ImageView) view.findViewById(R.id.paymentbill_last_img);
			lastNumber = (TextView) view.findViewById(R.id.paymentbill_lastnumber);

			contentTextLayout = (LinearLayout) view.findViewById(R.id.paymentbill_content_text_layout);

			zhiFuBaoTV = (TextView) view.findViewById(R.id.zhifubao_link_tv);

			// When mLoginState is 0 the account name and address rows and their dividers are
			// removed from the layout.
			if (UserInfo.mLoginState == 0) {
				view.findViewById(R.id.accountname_layout).setVisibility(View.GONE);
				view.findViewById(R.id.div_icon1).setVisibility(View.GONE);
				view.findViewById(R.id.elecaddress_layout).setVisibility(View.GONE);
				view.findViewById(R.id.div_icon2).setVisibility(View.GONE);
			}

			return view;
		}

		/**
		 * Returns "0.00" for null or blank input and otherwise strips thousands separators, so
		 * "1,234.50" becomes "1234.50", ready for Double.valueOf.
		 */
		final String formatAmount(String amount) {
			if (amount == null || amount.trim().length() == 0) {
				return "0.00";
			} else {
				if (amount.contains(",")) {
					amount = amount.replaceAll(",", "");
				}
			}

			return amount;
		}

		@Override
		public void onViewCreated(final View view, final Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			// 超链接设置
			zhiFuBaoTV.setText(Html.fromHtml(htmlLinkText));
			// Without this movement method the link would be drawn but would not respond to taps.
			zhiFuBaoTV.setMovementMethod(LinkMovementMethod.getInstance());

			// Requires the launching intent to carry a bundle extra "data" holding the bill under
			// the key "serializable"; every field shown and both payment handlers read from this
			// object.
			final BillListAdapter.BillListData data = (BillListAdapter.BillListData) getIntent().getBundleExtra("data").getSerializable("serializable");

			if (UserInfo.mLoginState == 0) {
				contentTextLayout.setBackgroundResource(R.drawable.paybill_unlogin_text_bg);
			}

			// A null previous reading hides its row and divider; otherwise the value is shown.
			if (data.lastElecCount == null) {
				lastLayout.setVisibility(View.GONE);
				lastSplitImg.setVisibility(View.GONE);
			} else {
				lastNumber.setText(data.lastElecCount);
			}

			number.setText(data.account);
			userName.setText(data.name);
			currentNumber.setText(data.useElecCount);
			elecAddress.setText(data.elecAddr);
			// A null owed amount displays as empty text; otherwise it is shown trimmed.
			ownMoney.setText(data.delayAmount == null ? "" : data.delayAmount.trim());

			rtbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StatService.onEvent(getBaseContext(), getResources().getString(R.string.mobstat_real_time_charge_btn_click),getResources().getString(R.string.mobstat_real_time_charge_btn_click),1);
					
					// The cleaned amount decides the branch: "0.00" gives 0.0 and shows the
					// already-paid toast, while "1,200.5" gives 1200.5 and opens the confirmation.
					// Text that is not numeric makes Double.valueOf throw NumberFormatException.
					if (Double.valueOf(formatAmount(data.delayAmount)) <= 0.00D) {
						Toast.makeText(mContext, "您已缴清所有费用，无需再次缴费。", Toast.LENGTH_SHORT).show();
					} else {
						// The cancel button has no listener, so it only dismisses the dialog.
						new AlertDialogBuilder(mContext)
									.setMessage("您确定要申请银行实时划扣？")
									.setNegativeButton(android.R.string.cancel,	null)
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {
											// The task receives the account and the owed amount
											// exactly as stored, without formatAmount.
											new RuntimePayTask(mContext, "正在申请银行实时划扣，请稍候...", false, new BaseAsyncTask.AsyncTaskManagerListener() {
												
												public void onLoadCanceled(Context context) {
												}
												
												public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
													// A missing result or missing objectData falls back
													// to the generic unknown-error toast.
													if (result != null && result.objectData != null) {
														// Code "00" shows the server message and leaves the
														// screen; "02" shows the "pvTxt" entry of the data
														// map serialized to JSON; any other code shows the
														// server message.
														if (result.objectData.getCode().equals("00")) {
															Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
															goBack();
														}else if(result.objectData.getCode().equals("02")){
															String msg=new Gson().toJson(result.objectData.getData().get("pvTxt"));
															Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
														} else {
															Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
														}
													} else {
														Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
													}
												}
											}).execute(data.account, data.delayAmount);
										}

									}).show();	
					}
				}
			});

			mCUP.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					StatService.onEvent(getBaseContext(), getResources().getString(R.string.mobstat_pay_btn_click),getResources().getString(R.string.mobstat_pay_btn_click),1);
					
					// Applies the same paid-in-full check as the deduction button before any order
					// is requested.
					if (Double.valueOf(formatAmount(data.delayAmount)) <= 0.00D) {
						Toast.makeText(mContext, "您已缴清所有费用，无需再次缴费。", Toast.LENGTH_SHORT).show();
					} 
					
					else {
						new AlertDialogBuilder(mContext)
						.setMessage("您确定要使用银联支付欠费？")
						.setNegativeButton(android.R.string.cancel,	null)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The task gets the cleaned amount, a description built as "合同帐户"
								// plus the account plus "的电费", the account, and the bill's
								// printID, in that order.
								new RequestPayTask(mContext, "正在生成订单，请稍候...", true, new BaseAsyncTask.AsyncTaskManagerListener() {
									
									@Override
									public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
										if (result != null && result.objectData != null) {
											if (result.objectData.getCode().equals("00")) {
												// The "order" entry is serialized back to JSON and
												// parsed into Upomp_Pay_Info, turning the untyped
												// map value into the typed object that getLanchPay
												// turns into the order XML.
												String orderInfo1=new Gson().toJson(result.objectData.getData().get("order"));
												UnionPayDefinition.Upomp_Pay_Info pay_info =new Gson().fromJson(orderInfo1, UnionPayDefinition.Upomp_Pay_Info.class);
												String order_xml=UnionPayDefinition.getLanchPay(pay_info);
												// The payment flow is started from the host
												// activity, whose onActivityResult receives the
												// reply.
												UnionPayDefinition.start_upomp_pay(getBaseActivity(), order_xml);
											
											} else {
												Toast.makeText(mContext,result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
											}
										} else {
											Toast.makeText(mContext, R.string.unknow_error,Toast.LENGTH_SHORT).show();
										}
									}
									
									@Override
									public void onLoadCanceled(Context context) {
										
									}
								}).execute(formatAmount(data.delayAmount), "合同帐户" + data.account + "的电费",
										data.account, data.printID);
							}

						}).show();				
					}
						
				}
			});

		}
		
		/**
		 * 当前网络时间是否在 23:00:00 至 23:59:59 之间
		 */
		private boolean invalidateTime(){
			// Returns false unless both parsing steps succeed and the network time lies from
			// 23:00:00 to 23:59:59 inclusive; for example 23:30:00 gives true and 22:59:59 gives
			// false.
			boolean flag=false;
			
			 Calendar currentTime = Calendar.getInstance();
			 String specialTime1= "23:00:00";
			 String specialTime2= "23:59:59";		
			 Calendar c1 = Calendar.getInstance();	 
			 Calendar c2 = Calendar.getInstance();
			try{
				// All three values pass through df, so the comparison below uses time of day only;
				// a ParseException leaves flag false.
				currentTime.setTime(df.parse(getCurrentTimeFromInternet()));
				c1.setTime(df.parse(specialTime1));
				c2.setTime(df.parse(specialTime2));
				if (currentTime.compareTo(c1) >= 0 && currentTime.compareTo(c2) <= 0) {
					flag=true;  
				}
			}catch (ParseException e) {
				System.err.println("格式不正确");
			}
			
			return flag;
		}
		
		/**
		 * 获取网络时间
		 */
		private String getCurrentTimeFromInternet(){
			String currentTime=null;
		     try {  

		         // Only the Date header of the response is used, not its body.
		         URL url=new URL("http://www.baidu.com");  
		         URLConnection uc=url.openConnection();  
		         uc.connect();  
		         // URLConnection.getDate returns 0 when the header is absent, which would format
		         // as midnight of the epoch in the default time zone.
		         long ld=uc.getDate();  
		         Date date=new Date(ld); 
		         currentTime=df.format(date);
		         Log.d(TAG, "网络的当前时间:"+currentTime);

		     } catch (MalformedURLException e) {  
		         e.printStackTrace();  
		     } catch (IOException e) {  
		         e.printStackTrace();  
		     }  
		    // Stays null when the URL or the connection throws, since both catch blocks only print
		    // the stack trace.
		    return currentTime;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Returns true without adding items, so the menu is empty.
		return true;
	}

	@Override
	public String getCurrentClassName() {
		// Reports the runtime class name, which is this class's name unless a subclass is used.
		return this.getClass().getName();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent is ignored, so a result delivered without data shows nothing.
		if (data != null) {
			Bundle b = data.getExtras();
			byte[] resp_xml = b.getByteArray("xml");
			try {
				// The reply arrives as raw bytes under the "xml" extra and is decoded as UTF-8
				// before parsing.
				String Sxml = new String(resp_xml, "utf-8");
				UnionPayDefinition.Upomp_Rsp_Info rsp_info = UnionPayDefinition.parse(Sxml);
				// A null or empty response code ends handling silently; "0000" shows success and
				// returns, and any other code is shown in the failure toast. Exceptions from
				// decoding or parsing are caught and ignored.
				if (rsp_info.respCode != null && rsp_info.respCode.length() > 0) {

					if (rsp_info.respCode.equals("0000")) {// 支付成功
						Toast.makeText(getBaseActivity(), "支付成功", Toast.LENGTH_SHORT).show();
						goBack();
					} else {
						Toast.makeText(getBaseActivity(), "支付失败（" + rsp_info.respCode + "）", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
			}
		}
	}

}

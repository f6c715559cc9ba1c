/*
 * Lets the user pick a day on a calendar and a morning or afternoon slot, then asks the server how
 * many booking places remain before handing the choice back to the caller. The activity hosts the
 * nested fragment and takes its title from the "data" bundle of its starting intent. The fragment
 * keeps the chosen day and slot in string fields. The calendar and AM/PM listeners overwrite these
 * fields, and the confirm button reads them. Confirming runs GetPrevNumTask with the date, slot
 * code and area code. Only a positive remaining count ends the activity with the selection as its
 * result.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavel.epo.R;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.GetPrevNumTask;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.EpoCalendarView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * @Description: 选择时间
 * 
 */
public class Activity_CalendarView extends BaseActivity {

	/**
	 * Passed to setResult as the result code in place of RESULT_OK, so the caller must compare the
	 * resultCode it receives against this value to detect a chosen time.
	 */
	public static final int CODE_GET_DATETIME = 26417;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentFragment(new Fragment_CalendarView(), false);

		// The starting intent must carry a "data" bundle holding a string resource id under
		// "title"; if the bundle is missing, this line throws NullPointerException.
		int titleId = this.getIntent().getBundleExtra("data").getInt("title");
		this.setTitle(titleId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returns true without adding any items, so the options menu stays empty.
		return true;
	}

	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	public static class Fragment_CalendarView extends BaseFragment {

		private EpoCalendarView calendarView;

		private CustomButton cancel;
		private CustomButton sure;

		// 将确定的时间返回
		String dateResult = "";
		/**
		 * amPm and timeValue start on the morning slot, which matches the highlight applied in
		 * onViewCreated. Each AM/PM listener sets both together: "1" goes with 上午 and "2" with 下午.
		 */
		String amPm = "上午";
		/**
		 * dateValue holds the yyyy-MM-dd form that is sent to GetPrevNumTask and returned as
		 * "dateStr". dateResult holds the display form that is returned inside "date".
		 */
		String dateValue = "";
		String timeValue = "1";

		Button amButton;
		Button pmButton;

		private TextView infoText;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			View view = inflater.inflate(R.layout.fragment_calendarview, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			amButton = (Button) view.findViewById(R.id.calendar_am);

			pmButton = (Button) view.findViewById(R.id.calendar_pm);

			SimpleDateFormat dateFormat1 = new SimpleDateFormat(
					"yyyy年MM月dd日");
			// Both date strings start as today, so confirming without tapping a day still submits
			// the current date.
			dateResult = dateFormat1.format(new Date());

			SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
			dateValue = dateFormat2.format(new Date());

			calendarView = (EpoCalendarView) view
					.findViewById(R.id.calendarview);
			cancel = (CustomButton) view.findViewById(R.id.calendar_cancel);
			sure = (CustomButton) view.findViewById(R.id.calendar_sure);

			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			amButton.setBackgroundColor(Color.parseColor("#9DC61A"));
			pmButton.setBackgroundColor(-7829368);
			// areaCode is read from the same "data" bundle as the title. It is final so the
			// confirm listener can capture it and pass it as the third task argument.
			final String areaCode = this.getIntent().getBundleExtra("data").getString("areaCode");
			
			calendarView
					.setOnItemClickListener(new EpoCalendarView.OnItemClickListener() {
						@Override
						public void OnItemClick(Date downDate) {

							// 需要返回的格式：年月日 上午/下午
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy年MM月dd日");

							// Each tap rewrites both date forms, so the display text and the query
							// value always name the same day.
							dateResult = formatter.format(downDate) + "";

							SimpleDateFormat formatter2 = new SimpleDateFormat(
									"yyyy-MM-dd");

							dateValue = formatter2.format(downDate) + "";
						}
					});

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getBaseActivity().finish();
				}
			});

			sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					BaseAsyncTask.AsyncTaskManagerListener listener = new BaseAsyncTask.AsyncTaskManagerListener() {

						@Override
						public void onLoadFinished(Context context,
								BaseAsyncTask.ResponseData result) {
							// A null response or payload shows the generic unknown-error string. A
							// code other than "00" shows the server's own message.
							if (result != null && result.objectData != null) {
								if (result.objectData.getCode().equals("00")) {
									int prevNum = -1;

									// prevNum stays at -1 when the field is empty or unreadable; a
									// missing value, a non-string or non-numeric text such as
									// "abc" throws and is caught here. "3" gives 3 and closes the
									// screen with a result. "0" shows the quota-full toast. ""
									// leaves -1, so the server message is shown.
									try {
										if (((String) result.objectData.getData()
												.get("prevNum")).length() > 0) {
											prevNum = Integer.valueOf((String) result.objectData
													.getData().get("prevNum"));
										}
										
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									if (prevNum > 0) {
										Intent intent = new Intent();
										// The "date" extra is the display date, then four spaces,
										// then 上午 or 下午. "dateStr" and "timeStr" carry the date
										// and slot code exactly as they were sent in the query.
										intent.putExtra("date", dateResult
												+ "    " + amPm);
										intent.putExtra("dateStr", dateValue);
										intent.putExtra("timeStr", timeValue);
										getBaseActivity().setResult(
												CODE_GET_DATETIME, intent);
										getBaseActivity().finish();
									} else if (prevNum == 0) {
										Toast.makeText(mContext,"当前可预约名额已满", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(mContext,result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
									}
									
								} else {
									Toast.makeText(mContext, result.objectData.getMsg(),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(mContext, R.string.unknow_error,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onLoadCanceled(Context context) {

						}
					};
					/**
					 * 根据选择的时间和地点查询剩余名额
					 */
					new GetPrevNumTask(mContext,
							"正在查询该时间的可预约人数，请稍候...",listener)
							.execute(dateValue, timeValue, areaCode);
					
				}

			});

			amButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					amButton.setBackgroundColor(Color.parseColor("#9DC61A"));
					amButton.setTextColor(Color.parseColor("#FFFFFF"));
					pmButton.setBackgroundColor(-7829368);
					pmButton.setTextColor(Color.parseColor("#000000"));
					amPm = "上午";
					timeValue = "1";
				}
			});

			pmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pmButton.setTextColor(Color.parseColor("#ffffff"));
					pmButton.setBackgroundColor(Color.parseColor("#9DC61A"));
					amButton.setBackgroundColor(-7829368);
					amButton.setTextColor(Color.parseColor("#000000"));
					amPm = "下午";
					timeValue = "2";

				}
			});
		}
	}
}

/*
 * Shows the industry business guides screen. The activity hosts one fragment that inflates two
 * scrollable lists, and each list is backed by its own QueryInfoAdapter filled from
 * IndustryBusinessGuide.getListData or getListDataTwo. onCreateView must run before onViewCreated,
 * because onViewCreated attaches adapters and click listeners to the list views that onCreateView
 * looked up. A tap on either list reads the tapped entry's URL and text from that list's own
 * adapter and opens Activity_WebView with them as the "uri" and "title" extras.
 */
package com.tortavel.epo.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.BusinessGuidesgroupListAdapter;
import com.tortavel.epo.adapter.CustomListAdapter;
import com.tortavel.epo.adapter.QueryInfoAdapter;
import com.tortavel.epo.component.IndustryBusinessGuide;
import com.tortavel.epo.widget.ScrollListView;

public class Activity_QueryBusinessGuidesIndustry extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentFragment(new Fragment_QueryBusinessGuidesIndustry(), false);

		setTitle(R.string.businessguides);
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding any items keeps the options menu empty.
		return true;
	}

	@Override
	public String getCurrentClassName() {
		// Uses the runtime class, so a subclass would report its own name rather than this one.
		return this.getClass().getName();
	}

	public static class Fragment_QueryBusinessGuidesIndustry extends
	BaseFragment {

		private ScrollListView contentListView;
		private ScrollListView contentListViewTwo;
		private TextView loginTortavel;
		 
		private String htmlLinkText = "您好，目前尚未提供工商企业客户业务办理，请<a style=\"color:blue;\" href='http://portal.example/'>登录网上营业厅</a>或到营业网点办理。";

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);			

			// Inflating with a null parent drops the layout params of the XML root, so the next
			// statement sets MATCH_PARENT in both directions explicitly.
			View view = inflater.inflate(R.layout.fragment_businessguidesindustry, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			contentListView = (ScrollListView)view.findViewById(R.id.content_list);
			contentListViewTwo = (ScrollListView)view.findViewById(R.id.content_list_two);
			
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			
			// Each list gets its own adapter, and each listener reads from the matching adapter,
			// so arg2 indexes only that list's data.
			mQueryBusinessIndustryAdapter = new QueryInfoAdapter(mContext,IndustryBusinessGuide.getListData(mContext));
			contentListView.setAdapter(mQueryBusinessIndustryAdapter); 
			contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					
					// arg2 is the tapped position; the entry is cast to CustomListData so that its
					// mItemUrl and mItemText can be passed as the "uri" and "title" extras.
					Intent it=new Intent(mContext,Activity_WebView.class);
					it.putExtra("uri", ((CustomListAdapter.CustomListData) mQueryBusinessIndustryAdapter
							.getItem(arg2)).mItemUrl);
					it.putExtra("title", ((CustomListAdapter.CustomListData) mQueryBusinessIndustryAdapter
							.getItem(arg2)).mItemText);
					getBaseActivity().startActivity(it);
					
				}
				
			});
			
			// The second list mirrors the first, but its data comes from getListDataTwo and its
			// listener reads mQueryBusinessIndustryAdapterTwo.
			mQueryBusinessIndustryAdapterTwo = new QueryInfoAdapter(mContext,IndustryBusinessGuide.getListDataTwo(mContext));
			contentListViewTwo.setAdapter(mQueryBusinessIndustryAdapterTwo); 
			contentListViewTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					
					Intent it=new Intent(mContext,Activity_WebView.class);
					it.putExtra("uri", ((CustomListAdapter.CustomListData) mQueryBusinessIndustryAdapterTwo
							.getItem(arg2)).mItemUrl);
					it.putExtra("title", ((CustomListAdapter.CustomListData) mQueryBusinessIndustryAdapterTwo
							.getItem(arg2)).mItemText);
					getBaseActivity().startActivity(it);
					
				}
				
			});
			
		}

		/**
		 * These adapters are assigned in onViewCreated before the listeners are set, so they are
		 * non-null whenever a click arrives.
		 */
		QueryInfoAdapter mQueryBusinessIndustryAdapter, mQueryBusinessIndustryAdapterTwo;
		BusinessGuidesgroupListAdapter mBusinessGuidesGroupAdapter;

		
		/**
		 * DESCRIPTION:为指定的文本添加颜色、下划线和链接
		 *
		 * @param string
		 */
		private void addForeColorSpan(String string) {
			// All three spans cover the half-open range 21 to 28, which is seven characters; the
			// string must be at least 28 characters long, or setSpan throws
			// IndexOutOfBoundsException.
			SpannableString spanString = new SpannableString(string);
			
			ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);
			// SPAN_EXCLUSIVE_INCLUSIVE makes text inserted at offset 28 join the span, while text
			// inserted at offset 21 stays outside it.
			spanString.setSpan(span, 21, 28, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			
			UnderlineSpan underlineSpan =  new UnderlineSpan();   //下划线
			spanString.setSpan(underlineSpan, 21, 28, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			
			// Tapping the range follows the link only when the TextView has a movement method such
			// as LinkMovementMethod; setText does not set one.
			URLSpan urlSpan = new URLSpan("http://portal.example");
			spanString.setSpan(urlSpan, 21, 28, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			
			loginTortavel.setText(spanString);
		}
	}

}

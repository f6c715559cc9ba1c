/*
 * Lists the menu functions that are not yet on the main menu, each with an add button. Tapping add
 * copies the item into list, which getNewFunctionData returns, and adds its text resource id to
 * the "maindata" string set in shared preferences. It then removes the item from data and redraws.
 * The context must be a BaseActivity, because the click handler casts it to reach the preferences
 * and the editor.
 */
package com.tortavel.epo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.MainMenuAdapter.MainMenuData;
import com.tortavel.epo.task.SharedPreferencesHandler;
import com.tortavel.epo.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Set;

public class AddFunctionListAdapter extends BaseAdapter{
	
	private Context context;
	
	/**
	 * The caller's list itself, not a copy, so each removal here also shows in the caller's list.
	 */
	private ArrayList<MainMenuData>  data;
	
	/**
	 * Gathers every item added while this adapter is alive, in the order they were tapped.
	 */
	ArrayList<MainMenuData>          list;
	
	public AddFunctionListAdapter(Context context,ArrayList<MainMenuData> data){
		
		this.context = context;
		
		this.data = data;
		
		list = new ArrayList<MainMenuData>();
	}
	
	class ViewHolder{
		
		TextView name;
		
		ImageView addImg;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		 ViewHolder viewHolder;
		 final int tempPosition = position;
		 if(view == null){
			 
			 view = LayoutInflater.from(context).inflate(R.layout.fragment_addfunction_list_item, null);
			 viewHolder =   new ViewHolder();
			 
			 viewHolder.name = (TextView) view.findViewById(R.id.function_name);
			 viewHolder.addImg = (ImageView) view.findViewById(R.id.add_img);
			 
			 view.setTag(viewHolder);
		 }else{
			 
			 viewHolder = (ViewHolder) view.getTag();
		 }
		 
		 // The row label is the string resource named by the item's mTextResId.
		 viewHolder.name.setText(context.getResources().getString(data.get(tempPosition).mTextResId));
		 
		 // The listener is set again on every bind, so a recycled row acts on the position it now
		 // shows.
		 viewHolder.addImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainMenuData  item = new MainMenuData(data.get(tempPosition).mTarget, data.get(tempPosition).mImgResId, data.get(tempPosition).mTextResId, data.get(tempPosition).mType);
				list.add(item);
				// Items are stored by text resource id in string form; an mTextResId of 42 is
				// saved as "42". The set is written back with commit.
				Set<String> set =  SharedPreferencesHandler.getStringSet(((BaseActivity)context).getSharedPreferences(),"maindata",null);
				set.add(String.valueOf(item.mTextResId));
				SharedPreferencesHandler.putStringSet(((BaseActivity)context).getEditor(), "maindata", set).commit();
				// Removal shifts later rows up by one; notifyDataSetChanged rebinds them so that
				// each listener holds its new position.
				data.remove(tempPosition);
				notifyDataSetChanged();
			}
		});
		 
		 return view;
	}
	
	
	/**
	 * Returns the live list, which keeps growing with later taps.
	 */
	public ArrayList<MainMenuData> getNewFunctionData(){
		
		return list;
	}

}

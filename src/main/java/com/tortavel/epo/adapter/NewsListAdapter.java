/*
 * Feeds a ListView of news items, each row showing a title, at most the first 50 characters of the
 * content and an optional image. The adapter reads the caller's list directly, without copying it.
 * Images load asynchronously through AsyncBitmapLoader. getView tags the ImageView with the item's
 * URL, and ImageCallBack only sets a bitmap whose URL contains the view's current tag, so a
 * recycled row does not show a late image meant for another item.
 */
package com.tortavel.epo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavel.epo.R;
import com.tortavel.epo.until.AsyncBitmapLoader;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter {
	private static final String TAG = "NewsListAdapter";
	private Context context;
	/**
	 * This is the same list object the caller passed, so changes the caller makes to it show up
	 * once the list redraws.
	 */
	private ArrayList<NewsItemData> data;
	private AsyncBitmapLoader imgLoader;

	public NewsListAdapter(Context context, ArrayList<NewsItemData> data) {
		this.context = context;
		this.data = data;
		imgLoader = new AsyncBitmapLoader();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_news_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.news_list_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.news_list_content);
			holder.img = (ImageView) convertView
					.findViewById(R.id.news_list_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NewsItemData itemData = (NewsItemData) getItem(position);
		holder.title.setText(itemData.title);
		
		// Example: content of 120 characters shows characters 0 to 49; null content or content of
		// 50 characters or fewer is shown as is.
		if (itemData.content != null && itemData.content.length() > 50) {
			holder.content.setText(itemData.content.substring(0, 50));
		} else {
			holder.content.setText(itemData.content);
		}
		// The tag is set before loading so the callback can compare it with the URL the bitmap was
		// loaded for.
		holder.img.setTag(itemData.imageUrl);
		if (itemData.imageUrl != null) {
			// a recycled view may have been hidden for an item without image
			holder.img.setVisibility(View.VISIBLE);
			imgLoader.loadBitmap(holder.img, itemData.imageUrl,
					new ImageCallBack(), itemData.imageUrl);
		} else {
			holder.img.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView content;
		ImageView img;
		TextView waitFor;
	}

	private class ImageCallBack implements AsyncBitmapLoader.ImageCallBackWithParams {

		@Override
		public void imageLoad(View imageView, Bitmap bitmap, Object... args) {
			if (imageView == null) {
				return;
			}
			if (bitmap != null) {
				try {
					// args[0] is taken to be the URL that getView passed as the last argument to
					// loadBitmap; if the view's tag is null by then, contains throws and the catch
					// only logs it.
					String url = (String) args[0];
					if (url != null && url.contains((String) imageView.getTag())) {
						((ImageView) imageView).setImageBitmap(bitmap);
					} else {
						Log.e(TAG, "returned a bitmap not for the imageview");
					}
				} catch (Exception e) {
					Log.e(TAG, String.valueOf(e.getMessage()));
				}
			}
		}
	}

	public static class NewsItemData implements Serializable {
		private static final long serialVersionUID = 2271421275104199242L;
		public String title;
		public String content;
		public String imageUrl;
		public String id;

		public NewsItemData(String title, String content, String imageUrl,
				String id) {
			this.title = title;
			this.content = content;
			this.imageUrl = imageUrl;
			this.id = id;
		}
	}
}

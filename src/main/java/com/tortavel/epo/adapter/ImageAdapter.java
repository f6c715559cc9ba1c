/*
 * Binds each URL position to an ImageView by reading Activity_QueryBillDetail's static cache and
 * screen width at bind time, so nothing is cached here and the URL list is used by reference
 * rather than copied.
 */
package com.tortavel.epo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.tortavel.epo.ui.Activity_QueryBillDetail;

import java.util.List;

/**
 * 账单详情图片Gallery：每页一屏宽，显示Activity_QueryBillDetail.imagesCache中该url的图片，
 * 还未下载（或已释放）时显示"background_non_load"占位图。图片下载后由调用者notifyDataSetChanged。
 */
public class ImageAdapter extends BaseAdapter {
	private List<String> mUrls;
	private Context mContext;

	public ImageAdapter(List<String> urls, Context context) {
		mUrls = urls;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only an ImageView can be reused; any other recycled view is replaced by a new one.
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);

		Bitmap bitmap = Activity_QueryBillDetail.imagesCache.get(mUrls.get(position));
		// A recycled bitmap cannot be drawn, so it is treated like a missing one.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = Activity_QueryBillDetail.imagesCache.get("background_non_load");
		}
		image.setImageBitmap(bitmap);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// A screenWidth of 0 or less means no width has been stored, so MATCH_PARENT is used
		// instead.
		int width = Activity_QueryBillDetail.screenWidth > 0 ? Activity_QueryBillDetail.screenWidth
				: ViewGroup.LayoutParams.MATCH_PARENT;
		image.setLayoutParams(new Gallery.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
		return image;
	}
}

/*
 * Gallery adapter that shows one zoomable bill image for each file name in dataList. getView
 * builds an image URL from the current session id and the file name, tags the ZoomImageView with
 * it, and hands both to AsyncBitmapLoader. When a bitmap arrives, imgCallback sizes the view to it
 * and shows it; any error along the way is logged.
 */
package com.tortavel.epo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.tortavel.epo.R;
import com.tortavel.epo.model.DownImageParam;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.until.AsyncBitmapLoader;
import com.tortavel.epo.until.HttpConnUtil;
import com.tortavel.epo.widget.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BillDetailGalleryAdapter extends BaseAdapter {

	private static final String TAG = "BillDetailGalleryAdapter";
	private LayoutInflater mLayoutInflater;
	private Context context;

	private ArrayList<String> dataList;

	private AsyncBitmapLoader bitmapLoader;

	/**
	 * The bitmap's height and width are set before init() and before the image itself. Each -1 in
	 * the layout params is MATCH_PARENT.
	 */
	AsyncBitmapLoader.ImageCallBackWithParams imgCallback = new AsyncBitmapLoader.ImageCallBackWithParams() {
		public void imageLoad(View imageView, Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				try {

					((ZoomImageView) imageView).setImageHeight(bitmap.getHeight());
					((ZoomImageView) imageView).setImageWidth(bitmap.getWidth());
					((ZoomImageView) imageView).init();
					((ZoomImageView) imageView).setLayoutParams(new Gallery.LayoutParams(-1, -1));
					((ZoomImageView) imageView).setImageBitmap(bitmap);
				} catch (Exception e) {
					// String.valueOf turns a null exception message into the text "null".
					Log.e(TAG, String.valueOf(e.getMessage()));
				}
			}
		}
	};

	public BillDetailGalleryAdapter(Context context,
			ArrayList<String> dataList) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.bitmapLoader = new AsyncBitmapLoader();
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null and getItemId always 0, so a position is the only handle on
		// an item.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			view = mLayoutInflater.inflate(
					R.layout.billlist_detail_gallery_item, null);
			viewHolder = new ViewHolder();

			viewHolder.zoomImg = (ZoomImageView) view
					.findViewById(R.id.billlist_detail_gallery_img);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		DownImageParam record = new DownImageParam();
		// The session id is read at bind time, so each bind uses whatever session is current then.
		record.sessionId = UserInfo.mSessionId;
		record.fileName = dataList.get(position);
		// buildQueryString is applied twice: first to the record, then to the list that holds that
		// result under the key "param".
		param.add(new BasicNameValuePair("param", HttpConnUtil
				.buildQueryString(record)));

		String uri = HttpConnUtil.ImageAction + HttpConnUtil.buildQueryString(param);

		// The tag is set before loading starts, so it names the latest request for this recycled
		// view.
		viewHolder.zoomImg.setTag(uri);

		// The URI is also passed as the trailing argument, after the callback.
		bitmapLoader.loadQualityBitmap(viewHolder.zoomImg, uri, imgCallback, uri);

		return view;
	}
	private class ViewHolder {

		ZoomImageView zoomImg;
	}
}

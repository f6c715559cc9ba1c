/*
 * Supplies images to a Gallery from GalleryData items, each given as a bitmap, drawable or
 * resource id, and opens Activity_WebView with the item's action url when an image is tapped. With
 * no data it reports three items that all show the default_big placeholder, so the gallery is
 * never empty; setBitmaps swaps in real data and redraws.
 */
package com.tortavel.epo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.tortavel.epo.R;
import com.tortavel.epo.model.GalleryData;
import com.tortavel.epo.ui.Activity_WebView;

import java.util.ArrayList;

/**
 * 自定义GalleryView
 */
public class GalleryImageAdapter extends BaseAdapter {
	private ArrayList<GalleryData> mGalleryData = null;
	private Context mContext;
	
	public GalleryImageAdapter (Context context) {
		mContext = context;
		mGalleryData = new ArrayList<GalleryData>();
	}
	public GalleryImageAdapter (Context context, ArrayList<GalleryData> galleryDatas) {
		mContext = context;
		mGalleryData = new ArrayList<GalleryData>();
		if(galleryDatas != null){
			mGalleryData.addAll(galleryDatas);
		}
	}
	
	@Override
	public int getCount() {
		// Three placeholders stand in while the list is empty; getItem returns null for them.
		return (mGalleryData!=null && mGalleryData.size()>0) ? mGalleryData.size() : 3;
	}

	@Override
	public Object getItem(int position) {
		return (mGalleryData!=null && mGalleryData.size()>0) ? mGalleryData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is built on every call and convertView is ignored, so nothing from a
        // previous item carries over.
        final ImageView image = new ImageView(this.mContext);
        
        if(mGalleryData == null || mGalleryData.size() == 0){
        	image.setImageResource(R.drawable.default_big);
        } else {
	        // 1: 位图, 2: Drawable, 3: 资源id
	        switch (mGalleryData.get(position).mImageType) {
			case 1:
				image.setImageBitmap(mGalleryData.get(position).mImageBitmap);
				break;
			case 2:
				image.setImageDrawable(mGalleryData.get(position).mImageDrawable);
				break;
			case 3:
				image.setImageResource(mGalleryData.get(position).mImageResource);
				break;
			default:
				image.setImageResource(R.drawable.default_big);
				break;
			}
	        // The url rides in the view's tag for the click listener; placeholders get no tag, so
	        // tapping them does nothing.
	        image.setTag(mGalleryData.get(position).mActionUrl);
		}
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null url, from a placeholder or an item without mActionUrl, skips starting the
				// web view.
				String url = (String)v.getTag();
				if(url != null){
					Intent it = new Intent(mContext, Activity_WebView.class);
					it.putExtra("uri", url);
					mContext.startActivity(it);
				}
			}
		});
        return image;
	}
	
	public void setBitmaps(ArrayList<GalleryData> galleryDatas){
		mGalleryData.clear();
		mGalleryData.addAll(galleryDatas);
		notifyDataSetChanged();
	}
}

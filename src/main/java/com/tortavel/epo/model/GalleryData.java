/*
 * Describes one gallery image in one of four forms, recorded in mImageType, plus what tapping it
 * does: open an action URL, run a click listener, or show a news item. Each constructor sets the
 * type and fills only the matching image field and one action field, leaving the rest null or 0.
 * Readers must therefore switch on mImageType before choosing which image field to use.
 */
package com.tortavel.epo.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tortavel.epo.adapter.NewsListAdapter;

/**
 * 自定义画廊数据
 */
public class GalleryData {
	/**
	 * 图像类型 - 资源文件
	 */
	public static final int IMG_TYPE_RESOURCE = 3;
	/**
	 * 图像类型 - Drawable
	 */
	public static final int IMG_TYPE_DRAWABLE = 2;
	/**
	 * 图像类型 - Bitmap
	 */
	public static final int IMG_TYPE_BITMAP = 1;
	/**
	 * 图像类型 - URI
	 */
	public static final int IMG_TYPE_URI = 4;

	/**
	 * 图像类型
	 */
	public int mImageType;

	/**
	 * Bitmap
	 */
	public Bitmap mImageBitmap;

	/**
	 * Drawable
	 */
	public Drawable mImageDrawable;

	/**
	 * resource
	 */
	public int mImageResource;
	
	/**
	 * 图片下载 uri
	 */
	public String imgUri;
	
	/**
	 * action url
	 */
	public String mActionUrl;
	
	public View.OnClickListener listener;
	public NewsListAdapter.NewsItemData item;

	/**
	 * 构造函数
	 */
	public GalleryData(Bitmap image, String action) {
		mImageType = IMG_TYPE_BITMAP;
		mImageBitmap = image;
		mActionUrl = action;
	}

	/**
	 * 构造函数
	 */
	public GalleryData(Drawable image, String action) {
		mImageType = IMG_TYPE_DRAWABLE;
		mImageDrawable = image;
		mActionUrl = action;
	}

	/**
	 * 构造函数
	 */
	public GalleryData(int image, String action) {
		mImageType = IMG_TYPE_RESOURCE;
		mImageResource = image;
		mActionUrl = action;
	}
	
	/**
	 * 构造函数
	 */
	public GalleryData(Drawable image, View.OnClickListener listener) {
		// Passing a literal null as the second argument alongside a Drawable does not compile,
		// because three constructors then match equally.
		mImageType = IMG_TYPE_DRAWABLE;
		this.mImageDrawable = image;
		this.listener = listener;
	}
	
	/**
	 * 构造函数
	 */
	public GalleryData(Drawable image, NewsListAdapter.NewsItemData item) {
		mImageType = IMG_TYPE_DRAWABLE;
		this.mImageDrawable = image;
		this.item = item;
	}
	
	/**
	 * 构造函数
	 */
	public GalleryData(String uri, NewsListAdapter.NewsItemData item) {
		mImageType = IMG_TYPE_URI;
		this.imgUri = uri;
		this.item = item;
	}
	
	/**
	 * Has the same argument shapes as the String and news-item constructor. A null second argument
	 * is ambiguous between the two, so callers need a cast.
	 */
	public GalleryData(String imgUri, String mActionUrl) {
		mImageType = IMG_TYPE_URI;
		this.imgUri = imgUri;
		this.mActionUrl = mActionUrl;
	}
}

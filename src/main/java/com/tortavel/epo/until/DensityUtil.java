/*
 * Converts dp to px and back using the static mScale, rounding to the nearest value; while mScale
 * stays 1.0, both return the rounded input.
 */
package com.tortavel.epo.until;

public class DensityUtil {
	/**
	 * 缩放比
	 */
	public static float mScale = 1.0f;
	
   public static int dp2px(float dipValue) {
	   return (int) (dipValue * mScale + 0.5f);
   }
   
   public static int px2dp(float pxValue) {
	   return (int) (pxValue / mScale + 0.5f);
   } 
}

/*
 * Finds the ATM rows in the encrypted ATM_INFO table that lie closest to a given longitude and
 * latitude. The two-argument getNearATM caps the result at MAX_NUMBER_COUNT and delegates to the
 * three-argument one. That method opens the database through the shared SQLiteOpenHelper
 * singleton, lets SQL rank the rows by squared coordinate difference, and copies each row into an
 * ATMInfo.
 */
package com.tortavel.epo.DataBase;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class ATMDAO {

	private static final int MAX_NUMBER_COUNT = 20;

	private SQLiteOpenHelper helper;

	/**
	 * 构造函数传入Context对象,用于获取SQLiteOpenHelper单例
	 * 
	 * @param context
	 *            Context，用于获取SQLiteOpenHelper单例
	 */
	public ATMDAO(Context context) {
		// Every ATMDAO gets the same helper singleton, so all of them open the same database file.
		this.helper = SQLiteOpenHelper.getInstance(context);
	}

	/**
	 * 
	 * 根据经纬度查找周围的ATM
	 * 
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            维度
	 * @return 周围ATM信息，ATMInfo对象
	 */
	public ArrayList<ATMInfo> getNearATM(double longitude, double latitude) {
		return getNearATM(longitude, latitude, MAX_NUMBER_COUNT);
	}

	/**
	 * 
	 * 根据经纬度查找周围的ATM
	 * 
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            维度
	 * @param maxcount
	 *            返回的ATM数量
	 * @return 周围ATM信息，ATMInfo对象
	 */
	public ArrayList<ATMInfo> getNearATM(double longitude, double latitude,
			int maxcount) {
		ArrayList<ATMInfo> list = new ArrayList<ATMInfo>();
		// 打开数据库
		SQLiteDatabase db = this.helper
				.getReadableDatabase(SQLiteOpenHelper.PASSWORD);
		// DISTANCE is the squared difference in raw degrees, which sorts rows the same way plain
		// distance would; for the point (116.0, 40.0) and a row at (116.3, 40.4) it is 0.09 + 0.16
		// = 0.25. The parentheses around each value stop a negative coordinate from forming "--",
		// which SQL reads as the start of a comment.
		String sql = "SELECT _ID, ATMID, NAME, ADDRESS, LONGITUDE, LATITUDE, "
				+ "((LONGITUDE-("
				+ longitude
				+ "))*(LONGITUDE-("
				+ longitude
				+ "))+(LATITUDE-("
				+ latitude
				+ "))*(LATITUDE-("
				+ latitude
				+ "))) AS DISTANCE FROM ATM_INFO ORDER BY DISTANCE ASC LIMIT "
				+ maxcount;
		Cursor cursor = db.rawQuery(sql, null);
		// Each row becomes one ATMInfo, nearest first; an empty table gives an empty list.
		while (cursor.moveToNext()) {
			ATMInfo info = new ATMInfo();
			// Values are read by column name through the ATMEntry constants. _ID is selected, but
			// ATMInfo.id is never set here and stays 0.
			info.atmid = cursor.getInt(cursor
					.getColumnIndex(SQLiteOpenHelper.ATMEntry.COLUMN_ATMID));
			info.name = cursor.getString(cursor
					.getColumnIndex(SQLiteOpenHelper.ATMEntry.COLUMN_NAME));
			info.address = cursor.getString(cursor
					.getColumnIndex(SQLiteOpenHelper.ATMEntry.COLUMN_ADDRESS));
			info.longitude = cursor.getDouble(cursor
					.getColumnIndex(SQLiteOpenHelper.ATMEntry.COLUMN_LONGITUDE));
			info.latitude = cursor.getDouble(cursor
					.getColumnIndex(SQLiteOpenHelper.ATMEntry.COLUMN_LATITUDE));
			list.add(info);
		}
		// Only the cursor is closed; the database handle stays open, held by the shared helper.
		if (cursor != null) {
			cursor.close();
		}

		return list;
	}

	/**
	 * Plain holder for one ATM_INFO row, filled field by field in getNearATM.
	 */
	public static class ATMInfo {
		public int atmid;
		public String name;
		public String address;
		public double longitude;
		public double latitude;
		public int id;
	}
}

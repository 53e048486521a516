/*
 * Keeps a history of viewed hotels in one SQLite table, RecentlyHotel, through Android's
 * SQLiteOpenHelper. setRecentlyViewHotels writes a list of RecentlyViewPojo objects as rows, and
 * getRecentlyViewHotels reads them back newest first by reading each column by position.
 * setHotelRecentlyView and getHotelRecentyView store and fetch a bare hotel id, and the delete
 * methods remove rows by hotel id. Each method opens the database and closes it before returning,
 * so no connection is held between calls.
 */
package com.dralatia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class BookitDatabase extends SQLiteOpenHelper {

	/**
	 * Name of the database file. onCreate runs only when no database file with this name exists
	 * yet.
	 */
	static String dbname = "bookitdatabase";
	static int dbversion = 1;

	public BookitDatabase(Context context) {
		super(context, dbname, null, dbversion);

	}

	/**
	 * The order of the columns here is part of the contract: getRecentlyViewHotels reads "select
	 * *" by index, with _id at 0, date at 1 and so on through areaname at 29, and
	 * getHotelRecentyView reads hotelid at 11. A column added or moved here needs those indexes
	 * updated.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) { db.execSQL("create table if not exists "
	+ "RecentlyHotel"
	+
	"(_id integer primary key autoincrement ,"
	+
	"date text,"
	+ "airport text,"
	+ "areas text,"
	+ "booking text,"
	+ "checkin text,"
	+ "checkout text,"
	+ "city text,"
	+ "code text,"
	+ "country text,"
	+ "description text,"
	+ "hotelid text,"
	+ "searchid text,"
	+ "image text,"
	+ "inclusiveness text,"
	+ "latitude text,"
	+ "longitude text,"
	+ "market text,"
	+ "mystery text,"
	+ "name text,"
	+ "rating text,"
	+ "reviewamount text,"
	+ "reviewrating text,"
	+ "snipe text,"
	+ "state text,"
	+ "url text,"
	+ "vendor text,"
	+"resultid text,"
	+"marketname text,"
	+"areaname text"
	+")" + ";");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Inserts one row per list element, each as a separate insert with no transaction. _id
	 * autoincrements, so later elements get larger ids and come back first from
	 * getRecentlyViewHotels. An empty list inserts nothing but still opens and closes the
	 * database.
	 */
	public void setRecentlyViewHotels(ArrayList<RecentlyViewPojo> pojodata) {
		ContentValues values = null;
		SQLiteDatabase db = this.getWritableDatabase();
		for (int i = 0; i < pojodata.size(); i++) {
			values = new ContentValues();
			 values.put("date", pojodata.get(i).getDate());
			 values.put("airport", pojodata.get(i).getAirport());
			 values.put("areas", pojodata.get(i).getAreas());
			 values.put("booking", pojodata.get(i).getBooking());
			 values.put("checkin", pojodata.get(i).getCheckIn());
			 values.put("checkout", pojodata.get(i).getCheckOut());
			 values.put("city", pojodata.get(i).getCity());
			 values.put("code", pojodata.get(i).getCode());
			 values.put("country", pojodata.get(i).getCountry());
			 values.put("description", pojodata.get(i).getDecsription());
			 values.put("hotelid", pojodata.get(i).getHotelId());
			 values.put("searchid", pojodata.get(i).getSearchId());
			 values.put("image", pojodata.get(i).getImage());
			 values.put("inclusiveness", pojodata.get(i).getInclusiveDetail());
			 values.put("latitude", pojodata.get(i).getLatitude());
			 values.put("longitude", pojodata.get(i).getLongitude());
			 values.put("market", pojodata.get(i).getMarket());
			 values.put("mystery", pojodata.get(i).getMystery());
			 values.put("name", pojodata.get(i).getName());
			 values.put("rating", pojodata.get(i).getRating());
			 values.put("reviewamount", pojodata.get(i).getReviewAmount());
			 values.put("reviewrating", pojodata.get(i).getReviewRating());
			 values.put("snipe", pojodata.get(i).getSnipe());
			 values.put("state", pojodata.get(i).getState());
			 values.put("url", pojodata.get(i).getUrl());
			 values.put("vendor", pojodata.get(i).getVender());
			 values.put("resultid", pojodata.get(i).getResultId());

			 values.put("marketname", pojodata.get(i).getMarketname());
			 values.put("areaname", pojodata.get(i).getAreaname());


			// insert returns -1 on failure; the result is ignored and the loop continues with the
			// next element.
			db.insert("RecentlyHotel", null, values);
		}

		db.close();
	}

	/**
	 * Orders by _id DESC, so rows inserted with ids 1, 2 and 3 come back as 3, 2, 1. An empty
	 * table makes moveToFirst false and returns an empty list.
	 */
	public  ArrayList<RecentlyViewPojo> getRecentlyViewHotels() {
		ArrayList<RecentlyViewPojo> pojodata = new ArrayList<RecentlyViewPojo>();
		String selectQuery = "Select *  from RecentlyHotel order by _id DESC;";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				RecentlyViewPojo apojo = new RecentlyViewPojo();
				apojo.setDate(cursor.getString(1));
				apojo.setAirport(cursor.getString(2));
				apojo.setAreas(cursor.getString(3));
				apojo.setBooking(cursor.getString(4));
				apojo.setCheckIn(cursor.getString(5));
				apojo.setCheckOut(cursor.getString(6));
				apojo.setCity(cursor.getString(7));
				apojo.setCode(cursor.getString(8));
                apojo.setCountry(cursor.getString(9));
                apojo.setDecsription(cursor.getString(10));
                apojo.setHotelId(cursor.getString(11));
                apojo.setSearchId(cursor.getString(12));
                apojo.setImage(cursor.getString(13));
                apojo.setInclusiveDetail(cursor.getString(14));
                apojo.setLatitude(cursor.getString(15));
                apojo.setLongitude(cursor.getString(16));
                apojo.setMarket(cursor.getString(17));
                apojo.setMystery(cursor.getString(18));
                apojo.setName(cursor.getString(19));
                apojo.setRating(cursor.getString(20));
                apojo.setReviewAmount(cursor.getString(21));
                apojo.setReviewRating(cursor.getString(22));
                apojo.setSnipe(cursor.getString(23));
                apojo.setState(cursor.getString(24));
                apojo.setUrl(cursor.getString(25));
                apojo.setVender(cursor.getString(26));
				apojo.setResultId(cursor.getString(27));
				apojo.setMarketname(cursor.getString(28));
				apojo.setAreaname(cursor.getString(29));
                pojodata.add(apojo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return pojodata;
    }

    /**
     * Inserts a row that has only hotelid set. All other columns stay NULL, so
     * getRecentlyViewHotels returns that row as a pojo whose other fields are null.
     */
    public void setHotelRecentlyView(String hotel) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("hotelid", hotel);
        db.insert("RecentlyHotel", null, values);
        db.close();

    }

    /**
     * Returns the hotelid of the last row the cursor visits, or "" when the table is empty. The
     * query has no ORDER BY, so SQLite's scan order decides which row is last.
     */
    public String getHotelRecentyView() {
        String hotel = "";

        String selectQuery = "SELECT  * FROM " + "RecentlyHotel";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // The loop overwrites hotel on every row, so only the value from the row scanned
                // last is kept.
                hotel = cursor.getString(11);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return hotel;
    }

    /**
     * Removes every row whose hotelid matches, so repeated inserts of the same hotel all go. A
     * null id becomes the string "null" through String.valueOf, which matches only rows holding
     * that text and not NULL hotelid values.
     */
    public void deleteHotel(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("RecentlyHotel","hotelid=?",new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Does the same delete as deleteHotel: every row with this hotelid is removed.
     */
    public void deleteHotelAfterTen(String hotelid) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("RecentlyHotel","hotelid=?",new String[]{String.valueOf(hotelid)});
        db.close();
    }

}

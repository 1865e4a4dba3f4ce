/*
 * Creates the app's SQLite database "tbilisidb" at schema version 1 and builds its nine tables the
 * first time it is opened. Places, pages, categories, reviews and suggestions each have their own
 * table. Categories link to places and to pages through two join tables of id pairs. Images and
 * reviews point at their owner through a plain place or page id column. TbilisiContentProvider
 * builds one instance and reads and writes every table through it.
 */
package com.raldarel.android.tbilisi.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		// onUpgrade is empty, so raising the version alone leaves the tables of an existing
		// install as they are.
		super(context, "tbilisidb", null, 1);
	}

	/**
	 * Flag columns use 0 for set and 1 for cleared, so a new place is not bookmarked, not stayed
	 * at, not manually added, has no images and is stayable.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id and link columns in these tables are plain INTEGERs with no foreign keys, so
		// deleting a place leaves its rows in places_categories, places_images and reviews in
		// place.
		db.execSQL("CREATE TABLE places (_id INTEGER PRIMARY KEY AUTOINCREMENT, places_title TEXT, places_adress TEXT, "
				+ "places_description TEXT, places_email TEXT, places_phone_number TEXT, places_web_page TEXT, "
				+ "places_working_hours TEXT, places_latitude REAL, places_longitude REAL, places_distance REAL, "
				+ "places_rating INTEGER, places_reviews_count INTEGER, places_status INTEGER, "
				+ "places_bookmark INTEGER DEFAULT 1, places_i_am_staying INTEGER DEFAULT 1, "
				+ "places_manually_added INTEGER DEFAULT 1, places_has_images INTEGER DEFAULT 1, places_stayble INTEGER DEFAULT 1)");
		// Each row pairs one category id with one place id; the provider's query joins on
		// places._id = places_categories_place_id when a selection mentions this table.
		db.execSQL("CREATE TABLE places_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "places_categories_category_id INTEGER, places_categories_place_id INTEGER)");
		db.execSQL("CREATE TABLE places_images (_id INTEGER PRIMARY KEY AUTOINCREMENT, places_images_url TEXT, "
				+ "places_images_order_number INTEGER, places_images_place_id INTEGER)");
		db.execSQL("CREATE TABLE reviews (_id INTEGER PRIMARY KEY AUTOINCREMENT, reviews_title TEXT, reviews_content TEXT, "
				+ "reviews_author TEXT, reviews_create_date INTEGER, reviews_rating INTEGER, reviews_language TEXT, "
				+ "reviews_place_id INTEGER, reviews_status INTEGER)");
		db.execSQL("CREATE TABLE suggestions (_id INTEGER PRIMARY KEY AUTOINCREMENT, suggestions_title TEXT, "
				+ "suggestions_description TEXT, suggestions_expires TEXT, suggestions_image TEXT, "
				+ "suggestions_place_id INTEGER, suggestions_status INTEGER)");
		db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, categories_title TEXT, "
				+ "categories_image TEXT, categories_marker TEXT, categories_order_number INTEGER, "
				+ "categories_parent_id INTEGER, categories_status INTEGER)");
		db.execSQL("CREATE TABLE pages (_id INTEGER PRIMARY KEY AUTOINCREMENT, pages_title TEXT, pages_type INTEGER, "
				+ "pages_content TEXT, pages_order_number INTEGER, pages_status INTEGER)");
		db.execSQL("CREATE TABLE pages_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "pages_categories_category_id INTEGER, pages_categories_page_id INTEGER)");
		db.execSQL("CREATE TABLE pages_images (_id INTEGER PRIMARY KEY AUTOINCREMENT, pages_images_url TEXT, "
				+ "pages_images_order_number INTEGER, pages_images_page_id INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}

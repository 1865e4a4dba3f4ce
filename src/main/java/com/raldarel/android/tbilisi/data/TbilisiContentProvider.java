/*
 * Exposes the DatabaseHelper tables to content resolvers under a single authority, with a
 * collection URI for each table and an item URI ending in a numeric id. Each call turns the URI's
 * match code into a table name through getTableName. When the last path segment is all digits, it
 * adds an _id condition to the caller's where clause. Writes notify observers of the request URI,
 * and query registers that URI on the cursor it returns. Any exception is caught and printed, so
 * callers get null or 0 instead.
 */
package com.raldarel.android.tbilisi.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class TbilisiContentProvider extends ContentProvider {

	/**
	 * Base URI for the authority; a table is addressed by appending its path, such as places or
	 * places/5.
	 */
	public final static Uri contentUri = Uri.parse("content://" + "com.raldarel.android.tbilisi.data.TbilisiContentProvider" + "/");
	/**
	 * URIs that match nothing give NO_MATCH (-1), which getTableName turns into null.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private DatabaseHelper dbHelper;
	
	static {
		// Codes come in pairs: an odd code for the table collection, and the next even code for a
		// single row, whose path ends in "#" (a numeric segment).
		uriMatcher.addURI("com.raldarel.android.tbilisi.data.TbilisiContentProvider", "places", 101);
		uriMatcher.addURI("com.raldarel.android.tbilisi.data.TbilisiContentProvider", "places/#", 102);
		uriMatcher.addURI("com.raldarel.android.tbilisi.data.TbilisiContentProvider", "places_categories", 105);
		uriMatcher.addURI("com.raldarel.android.tbilisi.data.TbilisiContentProvider", "places_categories/#", 106);
		uriMatcher.addURI("com.raldarel.android.tbilisi.data.TbilisiContentProvider", "places_images", 103);
		uriMatcher.addURI("com.raldarel.android.tbilisi.data.TbilisiContentProvider", "places_images/#", 104);
		uriMatcher.addURI("com.raldarel.android.tbilisi.data.TbilisiContentProvider", "reviews", 107);
		uriMatcher.addURI("com.raldarel.android.tbilisi.data.TbilisiContentProvider", "reviews/#", 108);
		uriMatcher.addURI("com.raldarel.android.tbilisi.data.TbilisiContentProvider", "pages", 113);
		uriMatcher.addURI("com.raldarel.android.tbilisi.data.TbilisiContentProvider", "pages/#", 114);
		uriMatcher.addURI("com.raldarel.android.tbilisi.data.TbilisiContentProvider", "pages_categories", 115);
		uriMatcher.addURI("com.raldarel.android.tbilisi.data.TbilisiContentProvider", "pages_categories/#", 116);
		uriMatcher.addURI("com.raldarel.android.tbilisi.data.TbilisiContentProvider", "pages_images", 117);
		uriMatcher.addURI("com.raldarel.android.tbilisi.data.TbilisiContentProvider", "pages_images/#", 118);
		uriMatcher.addURI("com.raldarel.android.tbilisi.data.TbilisiContentProvider", "suggestions", 109);
		uriMatcher.addURI("com.raldarel.android.tbilisi.data.TbilisiContentProvider", "suggestions/#", 110);
		uriMatcher.addURI("com.raldarel.android.tbilisi.data.TbilisiContentProvider", "categories", 119);
		uriMatcher.addURI("com.raldarel.android.tbilisi.data.TbilisiContentProvider", "categories/#", 120);
		
	}
	
	/**
	 * Both codes of a pair give the same table; any other code, -1 included, gives null, which the
	 * callers test with TextUtils.isEmpty.
	 */
	private static String getTableName(int uriMatch) {
		String tableName = null;
		switch (uriMatch) {

		case 101:
		case 102:
			tableName = "places";
			break;
		case 103:
		case 104:
			tableName = "places_images";
			break;
		case 105:
		case 106:
			tableName = "places_categories";
			break;
		case 107:
		case 108:
			tableName = "reviews";
			break;
		case 109:
		case 110:
			tableName = "suggestions";
			break;
		case 113:
		case 114:
			tableName = "pages";
			break;
		case 115:
		case 116:
			tableName = "pages_categories";
			break;
		case 117:
		case 118:
			tableName = "pages_images";
			break;
		case 119:
		case 120:
			tableName = "categories";
			break;		
		}
		return tableName;
	}
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int uriMatch = uriMatcher.match(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String tableName = getTableName(uriMatch);
		// For a collection URI such as .../places the last segment is "places", which is not
		// digits, so the delete below covers the whole table, limited only by where.
		String id = uri.getLastPathSegment();
		int numberOfRecordsDeleted = 0;
		try {
			if (TextUtils.isEmpty(tableName)) {
				throw new SQLException("Failed to delete row " + uri);
			}
			if (!TextUtils.isDigitsOnly(id)) {
				numberOfRecordsDeleted = db.delete(tableName, where, whereArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				return numberOfRecordsDeleted;
			}
			// With no caller clause the row is picked by id alone; for places/7 the clause is
			// "places._id=7".
			if (TextUtils.isEmpty(where)) {
				numberOfRecordsDeleted = db.delete(tableName, tableName + "._id="
						+ id, null);
				getContext().getContentResolver().notifyChange(uri, null);
				return numberOfRecordsDeleted;
			} else {
				// A caller clause is wrapped in parentheses so that any OR inside it cannot escape
				// the id check, e.g. "(places_bookmark=0) and places._id=7".
				numberOfRecordsDeleted = db.delete(tableName, "(" + where + ") and "
						+ tableName + "._id=" + id, whereArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				return numberOfRecordsDeleted;
			}
		} catch (Exception ex) {
			// Failures, unknown URIs included, are only printed; the caller then gets the count so
			// far, 0.
			ex.printStackTrace();
		}
		return numberOfRecordsDeleted;
	}
	
	@Override
	public String getType(Uri uri) {
		// Decided only by the last segment: places/3 gives the item type, and places gives the dir
		// type, whatever table the URI names.
		boolean isItem = TextUtils.isDigitsOnly(uri.getLastPathSegment());
		return isItem ? "vnd.android.cursor.item/tbilisi"
				: "vnd.android.cursor.dir/tbilisi";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriMatch = uriMatcher.match(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Uri returnUri = null;
		try {
			String tableName = getTableName(uriMatch);
			// insertOrThrow throws on failure; the catch below then leaves returnUri null.
			long _id = db.insertOrThrow(tableName, null, values);
			if (_id > 0) {
				// The new row id is appended to the request URI, so .../places with id 12 gives
				// .../places/12; observers of the collection URI are notified.
				returnUri = ContentUris.withAppendedId(uri, _id);	
				getContext().getContentResolver().notifyChange(uri, null);
			} else {
				throw new SQLException("Failed to insert row into " + uri);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return returnUri;
	}

	@Override
	public boolean onCreate() {
		// Only the helper is built here; the database file is opened, and created if needed, on
		// the first getReadable or getWritable call.
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		int uriMatch = uriMatcher.match(uri);
		String tableName = getTableName(uriMatch);
		try {
			if (TextUtils.isEmpty(tableName)) {
				throw new SQLException("Query failed at" + uri);
			}
			if (selection != null) {
				// The join is picked by plain text search, so any selection that names the link
				// table's columns turns the FROM clause into the joined pair.
				if (tableName.equals("pages") && selection.contains("pages_categories")) {
					tableName += " INNER JOIN pages_categories ON(pages._id" + 
							"=pages_categories_page_id)";
				}
				if (tableName.equals("places") && selection.contains("places_categories")) {
					tableName += " INNER JOIN places_categories ON(places._id" +
							"=places_categories_place_id)";
				}
			}
			qb.setTables(tableName);
			String id = uri.getLastPathSegment();
			if (TextUtils.isDigitsOnly(id))
				qb.appendWhere(getTableName(uriMatch) + "._id=" + id);
			// SQLiteQueryBuilder ANDs the appended id condition with the caller's selection.
			c = qb.query(dbHelper.getReadableDatabase(), projection, selection,selectionArgs, null, null, sortOrder);
			// Cursors stay watched on the request URI, so notifyChange on that URI from the write
			// methods reaches them.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} catch (Exception ex) {
			// On any failure c stays null, so callers must handle a null cursor.
			ex.printStackTrace();
		}
		return c;
	}

	/**
	 * Updates the records selected by the where clause. If the uri ends in an
	 * id, only the record with that id (further limited by the where clause,
	 * if any) is updated.
	 */
	@Override
	public int update(Uri uri, ContentValues contentvalues, String where,
			String[] whereArgs) {
		int uriMatch = uriMatcher.match(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int numberOfRecordsUpdated = 0;
		try {
			String tableName = getTableName(uriMatch);
			String id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(tableName)) {
				throw new SQLException("Failed to update row " + uri);
			}
			// A collection URI updates every row that matches where, or the whole table when where
			// is null.
			if (!TextUtils.isDigitsOnly(id)) {
				numberOfRecordsUpdated = db.update(tableName, contentvalues,where, whereArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				return numberOfRecordsUpdated;
			}
			if (TextUtils.isEmpty(where)) {
				numberOfRecordsUpdated = db.update(tableName, contentvalues,tableName + "._id=" + id, whereArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				return numberOfRecordsUpdated;
			} else {
				// Same wrapping as delete: where "places_status=?" on places/4 becomes
				// "(places_status=?) and places._id=4", and whereArgs bind the caller's
				// placeholders.
				numberOfRecordsUpdated = db.update(tableName, contentvalues,"(" + where + ") and " + tableName + "._id=" + id, whereArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				return numberOfRecordsUpdated;
			}
		} catch (Exception ex) {
			// As in delete, failures are only printed and 0 is returned.
			ex.printStackTrace();
		}
		return numberOfRecordsUpdated;
	}
}

/*
 * Defines the SQLite schema of the app's database: the users, items, barcodes and transactions
 * tables, their column name constants, and the statements that create them on first open.
 * getInstance returns one helper per process, which DbDataSource uses; its positional cursor reads
 * depend on the column order in these create statements. Foreign keys are enabled on every
 * connection, so barcodes are tied to items by code1, while transactions store item code and
 * barcode as plain text with no key.
 */
package com.brivirel.android.erp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DbHelper extends SQLiteOpenHelper implements BaseColumns {

	public static final String DATABASE_NAME = "AndroidERP.db";

	public static final String TABLE_USERS = "users";
	/**
	 * _ID comes from BaseColumns and is "_id"; all four tables use it as their autoincrement key.
	 */
	public static final String COLUMN_USER_ID = _ID;
	public static final String COLUMN_USER_USERNAME = "username";
	public static final String COLUMN_USER_PASSWORD = "password";
	public static final String COLUMN_USER_NAME = "name";

	public static final String TABLE_ITEMS = "items";
	public static final String COLUMN_ITEM_ID = _ID;
	/**
	 * code1 is unique and is the target of the barcodes foreign key.
	 */
	public static final String COLUMN_ITEM_CODE1 = "code1";
	public static final String COLUMN_ITEM_CODE2 = "code2";
	public static final String COLUMN_ITEM_DESCRIPTION = "description";
	public static final String COLUMN_ITEM_UNIT = "unit";

	public static final String TABLE_BARCODES = "barcodes";
	public static final String COLUMN_BARCODE_ID = _ID;
	public static final String COLUMN_BARCODE_ITEMCODE = "itemcode";
	public static final String COLUMN_BARCODE_BARCODE = "barcode";
	public static final String COLUMN_BARCODE_DESCRIPTION = "description";

	public static final String TABLE_TRANSACTIONS = "transactions";
	public static final String COLUMN_TRANSACTION_ID = _ID;
	public static final String COLUMN_TRANSACTION_USERNAME = "username";
	public static final String COLUMN_TRANSACTION_SESSIONID = "sessionid";
	public static final String COLUMN_TRANSACTION_SESSIONDATE = "sessiondate";
	public static final String COLUMN_TRANSACTION_SHELF = "shelf";
	public static final String COLUMN_TRANSACTION_ITEMCODE = "itemcode";
	public static final String COLUMN_TRANSACTION_BARCODE = "barcode";
	public static final String COLUMN_TRANSACTION_UNIT = "unit";
	public static final String COLUMN_TRANSACTION_QUANTITY = "quantity";
	public static final String COLUMN_TRANSACTION_WAREHOUSE = "warehouse";

	private static final String[] allUserColumns = new String[] {
			COLUMN_USER_ID, COLUMN_USER_USERNAME, COLUMN_USER_PASSWORD,
			COLUMN_USER_NAME };
	private static final String[] allItemColumns = new String[] {
			COLUMN_ITEM_ID, COLUMN_ITEM_CODE1, COLUMN_ITEM_CODE2,
			COLUMN_ITEM_DESCRIPTION, COLUMN_ITEM_UNIT };

	private static final String[] allBarcodeColumns = new String[] {
			COLUMN_BARCODE_ID, COLUMN_BARCODE_ITEMCODE, COLUMN_BARCODE_BARCODE,
			COLUMN_BARCODE_DESCRIPTION };
	/**
	 * Same order as TRANSACTIONS_CREATE and as positions 0-9 read in DbDataSource.
	 */
	private static final String[] allTransactionColumns = new String[] {
			COLUMN_TRANSACTION_ID, COLUMN_TRANSACTION_USERNAME,
			COLUMN_TRANSACTION_SESSIONID, COLUMN_TRANSACTION_SESSIONDATE,
			COLUMN_TRANSACTION_SHELF, COLUMN_TRANSACTION_ITEMCODE,
			COLUMN_TRANSACTION_BARCODE, COLUMN_TRANSACTION_QUANTITY,
			COLUMN_TRANSACTION_UNIT, COLUMN_TRANSACTION_WAREHOUSE };

	private static DbHelper mInstance = null;

	public static final int DATABASE_VERSION = 1;

	/**
	 * Returns the shared static array itself, so callers must not modify it.
	 */
	public static final String[] getAllUserColumns() {
		return allUserColumns;
	}

	public static final String[] getAllItemColumns() {
		return allItemColumns;
	}

	public static final String[] getAllBarcodeColumns() {
		return allBarcodeColumns;
	}

	public static final String[] getAllTransactionColumns() {
		return allTransactionColumns;
	}

	public static DbHelper getInstance(Context context) {
		// Use the application context, which will ensure that you
		// don't accidentally leak an Activity's context.
		if (mInstance == null) {
			mInstance = new DbHelper(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Private, so getInstance is the only way to get a helper; SQLiteOpenHelper opens
	 * AndroidERP.db only when a database is first requested.
	 */
	private DbHelper(Context context) {
		super(context, DbHelper.DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		// Foreign keys are set for each connection, outside any transaction, so barcodes follow their item.
		db.setForeignKeyConstraintsEnabled(true);
	}

	/**
	 * Runs once, when the database file is first created. All create statements run in one
	 * transaction; an exception is printed and swallowed, so endTransaction rolls back every table
	 * created up to that point.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.beginTransaction();

			db.execSQL(FOREIGN_KEYS);
			db.execSQL(USERS_CREATE);
			db.execSQL(ITEMS_CREATE);
			db.execSQL(BARCODES_CREATE);
			db.execSQL(TRANSACTIONS_CREATE);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			db.endTransaction();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Each username may appear only once, and all three text columns are required.
	 */
	private static final String USERS_CREATE = "create table " + TABLE_USERS
			+ " (" + _ID + " integer primary key autoincrement, "
			+ COLUMN_USER_USERNAME + " text not null," + COLUMN_USER_PASSWORD
			+ " text not null," + COLUMN_USER_NAME + " text not null "
			+ ",UNIQUE (" + COLUMN_USER_USERNAME + ")" + ");";
	private static final String ITEMS_CREATE = "create table " + TABLE_ITEMS
			+ " (" + _ID + " integer primary key autoincrement, "
			+ COLUMN_ITEM_CODE1 + " text not null," + COLUMN_ITEM_CODE2
			+ " text not null default ''," + COLUMN_ITEM_DESCRIPTION
			+ " text not null," + COLUMN_ITEM_UNIT + " text not null" + ",UNIQUE ("
			+ COLUMN_ITEM_CODE1 + ")" + ");";
	/**
	 * A barcode value may repeat across items but not within one item. The cascades delete or
	 * rename barcodes when their item's code1 is deleted or changed.
	 */
	private static final String BARCODES_CREATE = "create table "
			+ TABLE_BARCODES
			+ " ("
			+ _ID
			+ " integer primary key autoincrement, "
			+ COLUMN_BARCODE_ITEMCODE
			+ " text not null,"
			+ COLUMN_BARCODE_BARCODE
			+ " text not null,"
			+ COLUMN_BARCODE_DESCRIPTION
			+ " text not null default ''"
			+ ",UNIQUE ("
			+ COLUMN_BARCODE_ITEMCODE
			+ ","
			+ COLUMN_BARCODE_BARCODE
			+ ")"
			+ ",FOREIGN KEY ("
			+ COLUMN_BARCODE_ITEMCODE
			+ ") REFERENCES "
			+ TABLE_ITEMS
			+ "("
			+ COLUMN_ITEM_CODE1 + ") " + " ON DELETE CASCADE ON UPDATE CASCADE "
			+ ");";

	/**
	 * Columns are in the order DbDataSource reads by position, 0 for _id through 9 for warehouse,
	 * so inserting a column between them would shift those reads. sessiondate is declared date but
	 * holds the yyyy-MM-dd text that DbDataSource writes.
	 */
	private static final String TRANSACTIONS_CREATE = "create table " + TABLE_TRANSACTIONS
			+ " ("
			+ _ID
			+ " integer primary key autoincrement, "
			+ COLUMN_TRANSACTION_USERNAME
			+ " text not null,"
			+ COLUMN_TRANSACTION_SESSIONID
			+ " integer not null,"
			+ COLUMN_TRANSACTION_SESSIONDATE
			+ " date not null,"
			+ COLUMN_TRANSACTION_SHELF
			+ " text not null default '',"
			+ COLUMN_TRANSACTION_ITEMCODE
			+ " text not null,"
			+ COLUMN_TRANSACTION_BARCODE
			+ " text not null,"
			+ COLUMN_TRANSACTION_QUANTITY
			+ " integer not null default 1,"
			+ COLUMN_TRANSACTION_UNIT
			+ " text not null default '',"
			+ COLUMN_TRANSACTION_WAREHOUSE
			+ " integer not null default 0" + ")";

	private static final String FOREIGN_KEYS = "PRAGMA foreign_keys = ON;";
}

/*
 * Wraps the app's SQLite database for login, item lookup, recording count lines (transactions)
 * grouped into numbered sessions, export, and bulk import of users, items and barcodes. One
 * instance per process comes from getInstance. open must run before any other method, because
 * every query uses the db handle it sets. Reads turn cursor rows into DbUser, DbExtItem,
 * DbTransaction and DbSession objects by column position, so they depend on the column order in
 * DbHelper's create statements. Most methods catch exceptions themselves and report failure as
 * null, -1, false, or an empty or partial result.
 */
package com.brivirel.android.erp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DbDataSource {

	/**
	 * Shared day-only format: insertTransaction writes session dates with it, and
	 * cursorToDbTransaction and cursorToSession parse them back. Any time of day is dropped, and
	 * changing the pattern would break reading rows already stored.
	 */
	SimpleDateFormat fmtdate = new SimpleDateFormat("yyyy-MM-dd");
	
    // Database fields
    private SQLiteDatabase db;
    /**
     * The helper is obtained once in the constructor; the db handle stays null until open is
     * called.
     */
    private DbHelper dbHlp;
    
    private static DbDataSource mInstance = null;

    private DbDataSource(Context context) {
      dbHlp = DbHelper.getInstance(context);
    }

    /**
     * The first call creates the instance with the application context; any context passed on
     * later calls is ignored.
     */
    public static DbDataSource getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DbDataSource(context.getApplicationContext());
        }
        return mInstance;
    }    
    
    /**
     * Must be called before any query or import, since every other method dereferences db; calling
     * it again reassigns db from the helper.
     */
    public void open() throws SQLException {
      db = dbHlp.getWritableDatabase();
    }

    /**
     * Closes the helper's database, but db still points at the closed handle, so open must be
     * called again before further use.
     */
    public void close() {
      dbHlp.close();
    }
    
    //USERS
    public DbUser getUser(String user,String pwd) {
    	// Matches a row on both username and password exactly; a query failure is swallowed and
    	// treated as no match.
    	DbUser u = null;
    	try {
    		String selection = DbHelper.COLUMN_USER_USERNAME+"=? AND "+DbHelper.COLUMN_USER_PASSWORD+"=?";
    		Cursor cursor = db.query(DbHelper.TABLE_USERS,
    				DbHelper.getAllUserColumns(), selection, new String[]{user,pwd},null, null,null);	
    		if( cursor!=null) {
		    	cursor.moveToFirst();
		    	if(!cursor.isAfterLast()) {
		    		u = cursorToDbUser(cursor);
		    	}
		    	cursor.close();
    		}
    	}catch(Exception e) {
    	}
    	// The demo account is accepted only while the users table has no rows at all. It is built
    	// in memory and never inserted, and setId is never called on it.
    	if(u==null && DatabaseUtils.queryNumEntries(db, DbHelper.TABLE_USERS)==0)// built-in fallback account until users are imported
    		if(user.equals("demo") && pwd.equals("YOUR_PASSWORD")) {
    			u = new DbUser();
    			u.setName("Demo User");
    			u.setUsername(user);
    			u.setPassword(pwd);
    		}

    	return u;
    }
    /**
     * Reads columns by name, which works because getUser asks for DbHelper.getAllUserColumns.
     */
    DbUser cursorToDbUser(Cursor c){
    	DbUser u = new DbUser();
    	u.setId(c.getLong(c.getColumnIndex(DbHelper.COLUMN_USER_ID)));
    	u.setUsername(c.getString(c.getColumnIndex(DbHelper.COLUMN_USER_USERNAME)));
    	u.setPassword(c.getString(c.getColumnIndex(DbHelper.COLUMN_USER_PASSWORD)));
    	u.setName(c.getString(c.getColumnIndex(DbHelper.COLUMN_USER_NAME)));
    	return u;
    }
    //SESSION
    int getNextSession() {
    	// Returns one more than the highest session id stored in transactions, e.g. a maximum of 4
    	// gives 5. If the query fails, session stays 0 and the result is 1.
    	int session = 0;
    	try {
    		Cursor cursor = db.query(DbHelper.TABLE_TRANSACTIONS,new String[]{"MAX("+DbHelper.COLUMN_TRANSACTION_SESSIONID+")"},null, null,null, null,null);	
    		if( cursor!=null) {
		    	cursor.moveToFirst();
		    	if(!cursor.isAfterLast()) {
		    		session = cursor.getInt(0);
		    	}
		    	cursor.close();
    		}
    	}catch(Exception e) {
    	}
    	return session+1;
    }
    
    //ITEMS
    public DbExtItem[] getItems(String code,boolean exact) {
    	ArrayList<DbExtItem> items = new ArrayList<DbExtItem>();
    	// For a partial search the code is wrapped in % wildcards, so "123" becomes "%123%" and
    	// matches any value containing it; exact mode compares with =.
    	if(!exact)
    		code = "%"+code+"%";
    	
    	String s = exact ? "=?" : " LIKE ?" ;
    	int i=0;
    	try {
    		// Two passes append their results in order. Pass 0 matches items on code1 or code2;
    		// pass 1 matches barcodes and joins their item. An item found both ways is returned
    		// twice.
    		for(i=0;i<2;i++) {
    			Cursor cursor = null;
    			if(i==0) {
    				String selection = DbHelper.COLUMN_ITEM_CODE1+s+" OR "+DbHelper.COLUMN_ITEM_CODE2+s;
    				cursor = db.query(DbHelper.TABLE_ITEMS,null, selection, new String[]{code,code},null, null,null);	
    			}
    			else {
    				// Item columns come first (T2.*), so positions 0-4 line up with the items-only
    				// rows of pass 0 and barcode columns land at 5-8, as cursorToDbExtItem
    				// expects. The LEFT JOIN keeps a barcode even when no item has that code1.
    				String query = "SELECT T2.*,T1.* FROM "+DbHelper.TABLE_BARCODES+" T1 " +
    						"LEFT JOIN "+DbHelper.TABLE_ITEMS+" T2 ON ( " +
    						"T1."+DbHelper.COLUMN_BARCODE_ITEMCODE+"= T2."+DbHelper.COLUMN_ITEM_CODE1+") WHERE " +
    						"T1."+DbHelper.COLUMN_BARCODE_BARCODE+s;
    						
    				cursor = db.rawQuery(query, new String[]{code});
    			}
    			if( cursor!=null) {
			    	cursor.moveToFirst();
			    	while(!cursor.isAfterLast()) {
			    		items.add(cursorToDbExtItem(cursor));
			    		cursor.moveToNext();
			    	}
			    	cursor.close();
    			}
    		}
    	}catch(Exception e) {
    		e.printStackTrace();
    		// Any failure in either pass discards what was collected and returns null rather than
    		// an empty array.
    		return null;
    	}
    	return items.toArray(new DbExtItem[items.size()]);
    }

    private DbItem cursorToDbItem(Cursor c) {
    	DbItem u = new DbItem();
    	
    	u.setId(c.getLong(c.getColumnIndex(DbHelper.COLUMN_ITEM_ID)));
    	u.setCode1(c.getString(c.getColumnIndex(DbHelper.COLUMN_ITEM_CODE1)));
    	u.setCode2(c.getString(c.getColumnIndex(DbHelper.COLUMN_ITEM_CODE2)));
    	u.setDescription(c.getString(c.getColumnIndex(DbHelper.COLUMN_ITEM_DESCRIPTION)));
    	u.setUnit(c.getString(c.getColumnIndex(DbHelper.COLUMN_ITEM_UNIT)));
    	
    	return u;
    }

    /**
     * Maps by position: 0-4 are the items columns _id, code1, code2, description and unit. A
     * barcode is attached only when the row has more than five columns, i.e. rows from the barcode
     * join in getItems. A read error yields null, which getItems adds to its list as is.
     */
    private DbExtItem cursorToDbExtItem(Cursor c) {
    	DbExtItem u;
    	
    	try {
	    	DbItem item = new DbItem();
	    	
	    	item.setId(c.getLong(0));
	    	item.setCode1(c.getString(1));
	    	item.setCode2(c.getString(2));
	    	item.setDescription(c.getString(3));
	    	item.setUnit(c.getString(4));
	    	
	    	DbBarcode b=null;
	    	if(c.getColumnCount()>5) {
	    		b=new DbBarcode();
	    		b.setId(c.getLong(5));
	    		b.setItemcode(c.getString(6));
	    		b.setBarcode(c.getString(7));
	    		b.setDescription(c.getString(8));
	    	}
	    	u = new DbExtItem(item,b);
	    } catch(Exception e) {
	    	e.printStackTrace();
	    	return null;
		}
    	
    	return u;
    }
   
    //TRANSACTIONS
    public long insertTransaction(Object[] valarray) {
    	long insertId;
    	try {

    		ContentValues values = new ContentValues();
    		
    		values.put(DbHelper.COLUMN_TRANSACTION_USERNAME, (String)valarray[0]);
    		values.put(DbHelper.COLUMN_TRANSACTION_SESSIONID, (Integer)valarray[1]);
    		values.put(DbHelper.COLUMN_TRANSACTION_SESSIONDATE, fmtdate.format((Date)valarray[2]));
    		values.put(DbHelper.COLUMN_TRANSACTION_SHELF,  (String)valarray[3]);
    		values.put(DbHelper.COLUMN_TRANSACTION_ITEMCODE, (String)valarray[4]);
    		values.put(DbHelper.COLUMN_TRANSACTION_BARCODE, (String)valarray[5]);
    		values.put(DbHelper.COLUMN_TRANSACTION_QUANTITY, (Integer)valarray[6]);
    		values.put(DbHelper.COLUMN_TRANSACTION_UNIT, (String)valarray[7]);
    		values.put(DbHelper.COLUMN_TRANSACTION_WAREHOUSE, (Integer)valarray[8]);
    		
    		insertId = db.insert(DbHelper.TABLE_TRANSACTIONS, null,values);	
    		
    	}catch(Exception e) {
    		e.printStackTrace();
    		return -1L;
    	}
    	
    	return insertId;
    }
    
    /**
     * Changes only the quantity of the row with this _id. true means at least one row was updated;
     * false covers both no such row and an error.
     */
    public boolean updateTransaction(long id,int quantity) {
    	try {
	        ContentValues values = new ContentValues();
	        values.put(DbHelper.COLUMN_TRANSACTION_QUANTITY, quantity);
	        if(db.update(DbHelper.TABLE_TRANSACTIONS, values, DbHelper.COLUMN_TRANSACTION_ID+"=?", new String[]{Long.valueOf(id).toString()})>0)
	        	return true;
	        else
	        	return false;
    	}catch(Exception e) {
    		e.printStackTrace();
    		return false;
    	}
    }
    
    /**
     * Builds one delimited line per transactions row, leaving out _id. Positions 1-9 follow the
     * create order in DbHelper: 2, 7 and 9 (session id, quantity, warehouse) are read as integers
     * and the rest as text. With ";" a line reads
     * username;sessionid;sessiondate;shelf;itemcode;barcode;quantity;unit;warehouse, with no
     * trailing delimiter.
     */
    public String[] getTransactionsForExport(String delimiter) {
    	ArrayList<String> ar = new ArrayList<String>();
    	
    	try {
	    	Cursor cursor = db.query(DbHelper.TABLE_TRANSACTIONS,
					null, null, null,null, null,null);	
				if( cursor!=null) {
			    	cursor.moveToFirst();
			    	while(!cursor.isAfterLast()) {
			    		StringBuilder sb = new StringBuilder();
			    		
			    		for(int i=1;i<=9;i++) {
			    			if(i==1 || i>=3 && i<=6 || i==8)
			    				sb.append(cursor.getString(i));
			    			else if(i==2 || i==7 || i==9)
			    				sb.append(cursor.getInt(i));
			    			if (i!=9)
			    				sb.append(delimiter);
			    		}
			    		
			    		ar.add(sb.toString());
			    		cursor.moveToNext();
			    	}
			    	cursor.close();
			    }
    	} catch(Exception e) {
    		e.printStackTrace();
    		return null;
    	}
		return ar.toArray(new String[ar.size()]);
    }

    public DbTransaction[] getTransactions(int session_id) {
    	ArrayList<DbTransaction> items = new ArrayList<DbTransaction>();
    	
    	try {
			// T1.*, T2.* and T3.* give a fixed layout for cursorToDbTransaction: transaction
			// columns at 0-9, item at 10-14, barcode at 15-18. The LEFT JOINs keep lines whose
			// item or barcode is no longer in the catalogue, with those columns null. A barcode
			// matches only on both item code and barcode.
			String query = "SELECT T1.*,T2.*,T3.* FROM "+DbHelper.TABLE_TRANSACTIONS+" T1 " +
					"LEFT JOIN "+DbHelper.TABLE_ITEMS+" T2 ON (T1."+DbHelper.COLUMN_TRANSACTION_ITEMCODE+"="+
					"T2."+DbHelper.COLUMN_ITEM_CODE1+") "+
					"LEFT JOIN "+DbHelper.TABLE_BARCODES+" T3 ON (T1."+DbHelper.COLUMN_TRANSACTION_ITEMCODE+"="+
					"T3."+DbHelper.COLUMN_BARCODE_ITEMCODE+" AND "+
					"T1."+DbHelper.COLUMN_TRANSACTION_BARCODE+"="+
					"T3."+DbHelper.COLUMN_BARCODE_BARCODE+") WHERE "+
					"T1."+DbHelper.COLUMN_TRANSACTION_SESSIONID + "=?";
			Cursor cursor = db.rawQuery(query, new String[]{Integer.valueOf(session_id).toString()});	
			if( cursor!=null) {
		    	cursor.moveToFirst();
		    	while(!cursor.isAfterLast()) {
		    		items.add(cursorToDbTransaction(cursor));
		    		cursor.moveToNext();
		    	}
		    	cursor.close();
		    }
    	} catch(Exception e) {
    		e.printStackTrace();
    		return null;
    	}
		return items.toArray(new DbTransaction[items.size()]);
    }
    
    private DbTransaction cursorToDbTransaction(Cursor c) {
    	DbTransaction t = new DbTransaction();
    	
    	try {
    	t.setId(c.getLong(0));
    	t.setUsername(c.getString(1));
    	t.setSessionid(c.getInt(2));
    	// A sessiondate that does not parse as yyyy-MM-dd makes the whole row map to null.
    	t.setSessiondate(fmtdate.parse(c.getString(3)));
    	t.setShelf(c.getString(4));
    	t.setQuantity(c.getInt(7));
    	t.setUnit(c.getString(8));
    	t.setWarehouse(c.getInt(9));

    	DbItem u = new DbItem();
    	// A null item _id at 10 means no matching item, so the item is rebuilt from the
    	// transaction's own itemcode at 5 only.
    	if(c.isNull(10))
    		u.setCode1(c.getString(5));
    	else{	
    		u.setId(c.getLong(10));
    		u.setCode1(c.getString(11));
    		u.setCode2(c.getString(12));
    		u.setDescription(c.getString(13));
    		u.setUnit(c.getString(14));
    	}
    	
    	DbBarcode b = new DbBarcode();
    	// Likewise, a null barcode _id at 15 falls back to the transaction's itemcode and barcode
    	// at 5 and 6, leaving the barcode description unset.
    	if(c.isNull(15)) {
    		b.setItemcode(c.getString(5));
    		b.setBarcode(c.getString(6));
    	}
    	else {
    		b.setId(c.getLong(15));
    		b.setItemcode(c.getString(16));
    		b.setBarcode(c.getString(17));
    		b.setDescription(c.getString(18));
    	}
    	
    	t.setExtitem(new DbExtItem(u,b));
    	} catch(Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    	return t;
    }
    
    /**
     * Removes one count line by _id, written into the where clause as a number. false covers both
     * no match and an error.
     */
    public boolean deleteTransaction(long tid) {
    	boolean ret=false;
    	try {
			if(db.delete(DbHelper.TABLE_TRANSACTIONS, DbHelper.COLUMN_TRANSACTION_ID+"="+Long.valueOf(tid).toString(), null)>0)
				ret = true;
			else
				ret = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return ret;
    }
    
	/**
	 * Counts distinct session ids other than the given one, e.g. stored sessions 1, 2 and 3 with
	 * session 3 give 2; an error returns 0.
	 */
	public int ExistingPreviousSessions(int session) {
        int c = 0;
    	try {
	    	Cursor cursor = db.query(DbHelper.TABLE_TRANSACTIONS,new String[]{"COUNT(DISTINCT("+DbHelper.COLUMN_TRANSACTION_SESSIONID+"))"}, DbHelper.COLUMN_TRANSACTION_SESSIONID+"<>"+ Integer.valueOf(session).toString(), null, null, null, null);	
			if( cursor!=null) {
		    	cursor.moveToFirst();
		    	if(!cursor.isAfterLast()) {
		    		c = cursor.getInt(0);
		    	}
		    	cursor.close();
			}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
		return c; 
	}
    
	//SESSIONS
	public DbSession[] getSessions() {
    	ArrayList<DbSession> items = new ArrayList<DbSession>();
    	
    	try {
			// Returns one row per session id, highest id first, with the latest date, the number
			// of lines and the summed quantity; cursorToSession reads columns 0-3 in that order.
			// An error returns the sessions read so far.
			Cursor cursor = db.query(DbHelper.TABLE_TRANSACTIONS,
					new String[]{DbHelper.COLUMN_TRANSACTION_SESSIONID,
							"MAX("+DbHelper.COLUMN_TRANSACTION_SESSIONDATE+")",
							"COUNT("+DbHelper.COLUMN_TRANSACTION_SESSIONID+")",
							"SUM("+DbHelper.COLUMN_TRANSACTION_QUANTITY+")"}, null, null, 
					DbHelper.COLUMN_TRANSACTION_SESSIONID,
					null, 
					DbHelper.COLUMN_TRANSACTION_SESSIONID+" DESC");	
			if( cursor!=null) {
		    	cursor.moveToFirst();
		    	while(!cursor.isAfterLast()) {
		    		items.add(cursorToSession(cursor));
		    		cursor.moveToNext();
		    	}
		    	cursor.close();
			}
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
		return items.toArray(new DbSession[items.size()]);
	}
	
	/**
	 * A date that fails to parse turns the session into null, which getSessions still puts in the
	 * array.
	 */
	private DbSession cursorToSession(Cursor c) {
		DbSession s;
		
		try {
			s = new DbSession();
			s.setId(c.getInt(0));
			s.setDate(fmtdate.parse(c.getString(1)));
			s.setLines(c.getInt(2));
			s.setQuantity(c.getInt(3));
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		return s;
	}

    /**
     * Deletes every line of the session; true if at least one row was removed.
     */
    public boolean deleteSession(int id) {
    	boolean ret=false;
    	try {
			if(db.delete(DbHelper.TABLE_TRANSACTIONS,
					DbHelper.COLUMN_TRANSACTION_SESSIONID+"="+Integer.valueOf(id).toString(),
					null)>0)
				ret = true;
			else
				ret = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return ret;
    }

	/**
	 * Replaces the whole users table inside one database transaction. If anything throws,
	 * endTransaction runs without setTransactionSuccessful and rolls back, so the old users
	 * remain.
	 */
	public boolean importUsers(DbUser[] users) {
    	boolean ret=false;
    	
      	db.beginTransaction();
      	try{
      		// A where clause of "1" matches every row.
      		db.delete(DbHelper.TABLE_USERS,"1", null);
	    	for(DbUser u : users) {
	    		ContentValues values = new ContentValues();
	    		values.put(DbHelper.COLUMN_USER_USERNAME, u.getUsername());
	    		values.put(DbHelper.COLUMN_USER_PASSWORD, u.getPassword());
	    		values.put(DbHelper.COLUMN_USER_NAME, u.getName());
	    		// db.insert reports a rejected row, such as a duplicate username, by returning -1
	    		// rather than throwing, so such rows are skipped and the import still succeeds.
	    		db.insert(DbHelper.TABLE_USERS, null,values);	
	    	}
	    	
	        // Once at least one user is stored, the demo fallback in getUser no longer applies.
	        db.setTransactionSuccessful();
	        ret=true;
    	} catch(Exception e) {
    		e.printStackTrace();
    	} finally {
            db.endTransaction();
    	}
    	return ret;
    }

    /**
     * Replaces items and barcodes together in one database transaction, with the same rollback
     * rule as importUsers. Items are inserted before barcodes because each barcode's itemcode must
     * reference an existing items.code1 under the foreign key. db.insert rejects a barcode whose
     * item is missing with -1, and the import skips it.
     */
    public boolean importItemsAndBarcodes(DbItem[] items, DbBarcode[] barcodes) {
    	boolean ret=false;
    	db.beginTransaction();
    	try {
    		// With foreign keys on, deleting items already cascades to their barcodes.
    		// Transactions have no foreign key and are kept; getTransactions falls back to their
    		// stored codes.
    		db.delete(DbHelper.TABLE_ITEMS,"1", null);
    		db.delete(DbHelper.TABLE_BARCODES,"1", null);
    		
    		for(DbItem i : items) {
    			ContentValues values = new ContentValues();
    			values.put(DbHelper.COLUMN_ITEM_CODE1, i.getCode1());
    			values.put(DbHelper.COLUMN_ITEM_CODE2, i.getCode2());
    			values.put(DbHelper.COLUMN_ITEM_DESCRIPTION, i.getDescription());
    			values.put(DbHelper.COLUMN_ITEM_UNIT, i.getUnit());
    			db.insert(DbHelper.TABLE_ITEMS, null,values);	
    		}
    		for(DbBarcode b : barcodes) {
    			ContentValues values = new ContentValues();
    			values.put(DbHelper.COLUMN_BARCODE_ITEMCODE, b.getItemcode());
    			values.put(DbHelper.COLUMN_BARCODE_BARCODE, b.getBarcode());
    			values.put(DbHelper.COLUMN_BARCODE_DESCRIPTION, b.getDescription());
    			db.insert(DbHelper.TABLE_BARCODES, null,values);	
    		}
    		db.setTransactionSuccessful();
    		ret=true;
    	} catch(Exception e) {
    		e.printStackTrace();
    	} finally {
    		db.endTransaction();
    	}
    	return ret;
    }
}

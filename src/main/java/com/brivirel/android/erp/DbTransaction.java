/*
 * Holds one count line as read back by DbDataSource.getTransactions: who recorded it, in which
 * session and on which day, the shelf, quantity, unit and warehouse, plus the item and barcode it
 * refers to as a DbExtItem.
 */
package com.brivirel.android.erp;

import java.util.Date;

public class DbTransaction extends AbsDbTable {
	String username;
	String shelf;
	int sessionid;
	int quantity;
	int warehouse;
	/**
	 * Day only; any time is lost through the yyyy-MM-dd storage format.
	 */
	Date sessiondate;
	String unit;
	/**
	 * Set by cursorToDbTransaction. When the item or barcode is missing from the catalogue, it
	 * still holds the line's own item code and barcode.
	 */
	DbExtItem extitem = null;
	
	public int getWarehouse() {
		return warehouse;
	}
	public void setWarehouse(int warehouse) {
		this.warehouse = warehouse;
	}
	public DbExtItem getExtitem() {
		return extitem;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getShelf() {
		return shelf;
	}
	public void setShelf(String shelf) {
		this.shelf = shelf;
	}
	public int getSessionid() {
		return sessionid;
	}
	public void setSessionid(int sessionid) {
		this.sessionid = sessionid;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public Date getSessiondate() {
		return sessiondate;
	}
	public void setSessiondate(Date sessiondate) {
		this.sessiondate = sessiondate;
	}
	public void setExtitem(DbExtItem extitem) {
		this.extitem = extitem;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
}

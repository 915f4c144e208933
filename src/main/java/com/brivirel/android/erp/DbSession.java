/*
 * Summary of one counting session: its number, date, line count and total quantity. Unlike the
 * other rows it does not extend AbsDbTable, and its id is an int.
 */
package com.brivirel.android.erp;

import java.util.Date;

public class DbSession {
	int id;
	Date date;
	int lines;
	int quantity;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public int getLines() {
		return lines;
	}
	public void setLines(int lines) {
		this.lines = lines;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}

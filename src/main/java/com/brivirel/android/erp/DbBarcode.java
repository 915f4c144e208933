/*
 * Row tying a barcode and its own description to an item code. Every field starts as empty text,
 * so a row built without setters reads blank, not null.
 */
package com.brivirel.android.erp;

public class DbBarcode extends AbsDbTable {
	String itemcode = "";
	String barcode = "";
	String description = "";

	public String getItemcode() {
		return itemcode;
	}
	public void setItemcode(String itemcode) {
		this.itemcode = itemcode;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}

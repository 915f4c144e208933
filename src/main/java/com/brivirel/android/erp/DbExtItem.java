/*
 * Combines a DbItem, copied field by field, with an optional DbBarcode, as returned by item
 * searches and attached to transactions. getFullDescription joins the two descriptions for
 * display.
 */
package com.brivirel.android.erp;

public class DbExtItem extends DbItem {
	DbBarcode barcode;
	
	public DbExtItem(DbItem item, DbBarcode barcode) {
		this.setId(item.getId());
		this.setCode1(item.getCode1());
		this.setCode2(item.getCode2());
		this.setDescription(item.getDescription());
		this.setUnit(item.getUnit());
		this.barcode = barcode;
	}
	
	public DbExtItem() {
		this.barcode = null;		
	}

	public DbBarcode getBarcode() {
		return barcode;
	}

	public void setBarcode(DbBarcode barcode) {
		this.barcode = barcode;
	}
	
	/**
	 * Appends the barcode description after a space and trims. "Milk" with barcode description
	 * "1L" gives "Milk 1L"; with an empty barcode description it gives just "Milk".
	 */
	public String getFullDescription() {
		StringBuilder desc = new StringBuilder();
		desc.append(getDescription());
		if(barcode!=null) {
			desc.append(" ");
			desc.append(barcode.getDescription());
		}
		return desc.toString().trim();
	}
}

/*
 * Item row with two codes, a description and a unit. Each field starts as empty text, so an item
 * filled only in part reads blank rather than null.
 */
package com.brivirel.android.erp;

public class DbItem extends AbsDbTable {
	String code1 = "";
	String code2 = "";
	String description = "";
	String unit = "";

	public String getCode1() {
		return code1;
	}
	public void setCode1(String code1) {
		this.code1 = code1;
	}
	public String getCode2() {
		return code2;
	}
	public void setCode2(String code2) {
		this.code2 = code2;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
}

/*
 * Base for stored rows, holding each row's numeric id.
 */
package com.brivirel.android.erp;

public abstract class AbsDbTable {
	long id;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
}

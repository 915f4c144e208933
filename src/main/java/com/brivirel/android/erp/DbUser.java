/*
 * User row with login name, password and display name. Each starts empty, so a user stored without
 * a name still reads as blank text.
 */
package com.brivirel.android.erp;

public class DbUser extends AbsDbTable {
	String username = "";
	String password = "";
	String name = "";

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}

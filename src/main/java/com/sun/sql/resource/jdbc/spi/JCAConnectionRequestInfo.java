/*
 * Carries the user and password of one getConnection(user, password) call to the factory. Equality
 * compares both fields, with null equal only to null, so a connection manager can tell the
 * requests of different users apart.
 */
package com.sun.sql.resource.jdbc.spi;

import javax.resource.spi.ConnectionRequestInfo;

/**
 * <p>The user and password an application asks for
 *	in <code>getConnection(user, password)</code>.</p>
 */
public class JCAConnectionRequestInfo implements ConnectionRequestInfo {

	private String user;
	private String password;

	public JCAConnectionRequestInfo(String user, String password)
	{
		this.user=user;
		this.password=password;
	}

	public String getUser() { return user; }

	public String getPassword() { return password; }

	public boolean equals(Object obj) {
		if(!(obj instanceof JCAConnectionRequestInfo)) return false;
		JCAConnectionRequestInfo other=(JCAConnectionRequestInfo) obj;
		return JCAUtil.isEqual(user, other.user) && JCAUtil.isEqual(password, other.password);
	}

	/**
	 * Joining with a NUL keeps user "ab" with password "c" apart from user "a" with password "bc".
	 * A null field becomes the text "null".
	 */
	public int hashCode() { return (user+"\0"+password).hashCode(); }
}

/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.prisavik.sqledge.helper;

public class SqlException extends Exception {

	public static final long serialVersionUID = 3927197886903539887L;

	public SqlException(String s) {
		super(s);
	}

}

package com.prisavik.sqledge.helper;

/** Foreign Key Helper Exception. */
public class HelperException extends Exception {

	/** Serialization version. */
	public static final long serialVersionUID = 3927197886903539887L;

	/** Constructor.
	 * 
	 * @param msg error message */
	public HelperException(String msg) {
		// Keeps only the message; no cause is attached.
		super(msg);
	}
}

/*
 * Holds a message and a code, with a status index that names one of three fixed headers.
 */
package com.prisavik.sqledge.helper;

public class OperationStatus {
	
	private String[] headers = {"Status", "Operation", "Message"};
	private int statusIndex;
	private String message;
	private int code;
	
	public OperationStatus(int statusIndex, String message, int code) {
		this.message = message;
		this.statusIndex = statusIndex;
		this.code = code;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * statusIndex must be 0 to 2; e.g. 1 returns "Operation", and any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getStatusName() {
		return headers[statusIndex];
	}
	
	public int getCode() {
		return code;
	}
}

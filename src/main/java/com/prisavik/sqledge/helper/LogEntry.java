/*
 * Log record holding message text, a numeric code and an index that chooses its label.
 */
package com.prisavik.sqledge.helper;

public class LogEntry {
	/**
	 * labelIndex must be 0, 1 or 2; any other value makes getLabel throw.
	 */
	private String[] labels = { "Status", "Operation", "Message" };

	private String text;
	private int labelIndex;
	private int code;

	public LogEntry(int labelIndex, String text, int code) {
		this.text = text;
		this.labelIndex = labelIndex;
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String newText) {
		this.text = newText;
	}

	public String getLabel() {
		return labels[labelIndex];
	}

	public int getCode() {
		return code;
	}
}

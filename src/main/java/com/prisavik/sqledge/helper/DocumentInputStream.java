package com.prisavik.sqledge.helper;

import java.io.InputStream;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Reads a document's text as bytes, one byte per character (the low eight bits), so that the
 * content type manager can look for a charset declaration in it.
 */
public class DocumentInputStream extends InputStream {

	private IDocument document;
	private int position = 0;

	public DocumentInputStream(IDocument document) {
		this.document = document;
	}

	public int read() {
		if (position >= document.getLength()) {
			return -1;
		}
		try {
			return document.getChar(position++) & 0xff;
		} catch (BadLocationException e) {
			return -1;
		}
	}
}

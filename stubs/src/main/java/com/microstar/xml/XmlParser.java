/*
 * Stands in for the com.microstar.xml XmlParser API of the AElfred XML parser, which no package
 * registry serves. Written from the project's callers only; the parsing is done by the JDK's SAX
 * parser. DTD and external entity boundaries are not reported (no caller acts on them).
 */
package com.microstar.xml;

import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.Attributes2;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document and reports it to an XmlHandler. Each element's attributes are reported
 * by attribute() before its startElement(). Parse errors are reported by error(); exceptions
 * thrown by the handler are thrown on by parse().
 */
public class XmlParser {

	private XmlHandler handler;

	public void setHandler(XmlHandler handler) {
		this.handler = handler;
	}

	/**
	 * Parses the stream. systemId, publicId and encoding may be null.
	 */
	public void parse(String systemId, String publicId, InputStream stream, String encoding)
			throws Exception {
		InputSource source = new InputSource(stream);
		source.setSystemId(systemId);
		source.setPublicId(publicId);
		if (encoding != null) {
			source.setEncoding(encoding);
		}
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(source, new Adapter());
		} catch (SAXParseException e) {
			if (e.getException() != null) {
				throw e.getException();
			}
			report(e);
		} catch (SAXException e) {
			throw (e.getException() != null) ? e.getException() : e;
		}
	}

	private void report(SAXParseException e) throws Exception {
		handler.error(e.getMessage(), e.getSystemId(), e.getLineNumber(), e.getColumnNumber());
	}

	/**
	 * Passes the SAX events on to the handler; handler exceptions travel wrapped in a
	 * SAXException.
	 */
	private class Adapter extends DefaultHandler {

		public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
			try {
				Object entity = handler.resolveEntity(publicId, systemId);
				if (entity instanceof Reader) {
					return new InputSource((Reader) entity);
				} else if (entity instanceof InputStream) {
					return new InputSource((InputStream) entity);
				} else if (entity instanceof String) {
					return new InputSource((String) entity);
				}
				return null;
			} catch (Exception e) {
				throw wrap(e);
			}
		}

		public void startDocument() throws SAXException {
			try {
				handler.startDocument();
			} catch (Exception e) {
				throw wrap(e);
			}
		}

		public void endDocument() throws SAXException {
			try {
				handler.endDocument();
			} catch (Exception e) {
				throw wrap(e);
			}
		}

		public void startElement(String uri, String localName, String qName, Attributes attrs)
				throws SAXException {
			try {
				for (int i = 0; i < attrs.getLength(); i++) {
					boolean specified = !(attrs instanceof Attributes2)
							|| ((Attributes2) attrs).isSpecified(i);
					handler.attribute(attrs.getQName(i), attrs.getValue(i), specified);
				}
				handler.startElement(qName);
			} catch (Exception e) {
				throw wrap(e);
			}
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			try {
				handler.endElement(qName);
			} catch (Exception e) {
				throw wrap(e);
			}
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			try {
				handler.charData(ch, start, length);
			} catch (Exception e) {
				throw wrap(e);
			}
		}

		public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
			try {
				handler.ignorableWhitespace(ch, start, length);
			} catch (Exception e) {
				throw wrap(e);
			}
		}

		public void processingInstruction(String target, String data) throws SAXException {
			try {
				handler.processingInstruction(target, data);
			} catch (Exception e) {
				throw wrap(e);
			}
		}

		/** Recoverable errors are reported and parsing goes on; fatal ones end in parse(). */
		public void error(SAXParseException e) throws SAXException {
			try {
				report(e);
			} catch (Exception ex) {
				throw wrap(ex);
			}
		}

		private SAXException wrap(Exception e) {
			return (e instanceof SAXException) ? (SAXException) e : new SAXException(e);
		}
	}
}

/*
 * Stand-in for a DOM library that cannot be had, written from its callers in welnorio. Apache
 * Xerces does the work.
 */
package uk.co.demon.ursus.dom;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;

/**
 * A Xerces document that the converters build and that XML files are read into.
 */
public class PMRDocumentImpl extends DocumentImpl {

	/**
	 * Parses an XML file into a PMRDocumentImpl. External DTDs are not fetched.
	 *
	 * @param fileName the file to read
	 * @return the document
	 * @throws Exception if the file cannot be read or is not well-formed
	 */
	public static Document createDocument(String fileName) throws Exception {
		return parse(fileName, PMRDocumentImpl.class);
	}

	/**
	 * Parses an XML file into a new instance of documentClass, whose createElement makes each
	 * element read, as namespaces are not processed.
	 */
	protected static Document parse(String fileName, Class documentClass) throws Exception {
		DOMParser parser = new DOMParser();
		parser.setFeature("http://xml.org/sax/features/namespaces", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		parser.setProperty("http://apache.org/xml/properties/dom/document-class-name", documentClass.getName());
		parser.parse(fileName);
		return parser.getDocument();
	}
}

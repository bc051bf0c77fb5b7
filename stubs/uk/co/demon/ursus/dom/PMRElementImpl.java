/*
 * Stand-in for a DOM library that cannot be had, written from its callers in welnorio. Apache
 * Xerces does the work.
 */
package uk.co.demon.ursus.dom;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Document;

/**
 * A Xerces element, the base of the converters' record classes.
 */
public class PMRElementImpl extends ElementImpl {

	public PMRElementImpl() {
	}

	/**
	 * @param tagName the element's name
	 * @param document the Xerces document that owns it
	 */
	public PMRElementImpl(String tagName, Document document) {
		super((CoreDocumentImpl) document, tagName);
	}
}

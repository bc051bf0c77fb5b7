/*
 * Stand-in for a chemistry markup library that cannot be had, written from its callers in
 * welnorio. Apache Xerces does the DOM work.
 */
package org.xmlcml.jumbo3;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uk.co.demon.ursus.dom.PMRDocumentImpl;

/**
 * A document whose molecule elements are MoleculeImpl objects.
 */
public class CMLDocumentImpl extends PMRDocumentImpl {

	/**
	 * Parses an XML file like PMRDocumentImpl.createDocument, each molecule element read
	 * becoming a MoleculeImpl.
	 */
	public static Document createCMLDocument(String fileName) throws Exception {
		return parse(fileName, CMLDocumentImpl.class);
	}

	public Element createElement(String tagName) {
		return tagName.equals("molecule") ? new MoleculeImpl(this) : super.createElement(tagName);
	}
}

/*
 * Stand-in for a chemistry markup library that cannot be had, written from its callers in
 * welnorio. Apache Xerces does the DOM work.
 */
package org.xmlcml.jumbo3;

import org.w3c.dom.Document;

import uk.co.demon.ursus.dom.PMRElementImpl;

/**
 * A chemistry markup element that keeps state of its own beside the DOM.
 */
public class CMLBaseImpl extends PMRElementImpl {

	public CMLBaseImpl(String tagName, Document document) {
		super(tagName, document);
	}

	/**
	 * Writes the object's state into its element. The base class keeps no state outside the DOM.
	 *
	 * @param replace unused
	 * @throws Exception if the state cannot be written
	 */
	public void updateDOM(boolean replace) throws Exception {
	}
}

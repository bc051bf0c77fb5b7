/*
 * Stand-in for a chemistry markup library that cannot be had, written from its callers in
 * welnorio. Apache Xerces does the DOM work.
 */
package org.xmlcml.jumbo3;

import org.w3c.dom.Document;

/**
 * A molecule element.
 */
public class MoleculeImpl extends CMLBaseImpl {

	public MoleculeImpl(Document document) {
		super("molecule", document);
	}

	/**
	 * Appends formula to the molecule.
	 */
	public void addFormula(FormulaImpl formula) {
		appendChild(formula);
	}
}

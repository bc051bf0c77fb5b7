/*
 * Stand-in for a chemistry markup library that cannot be had, written from its callers in
 * welnorio. Apache Xerces does the DOM work.
 */
package org.xmlcml.jumbo3;

import org.w3c.dom.Document;

/**
 * Makes molecules.
 */
public class MoleculeFactoryImpl {

	public static MoleculeFactoryImpl createMoleculeFactory() {
		return new MoleculeFactoryImpl();
	}

	/**
	 * @return a new molecule owned by document
	 */
	public MoleculeImpl createMolecule(Document document) {
		return new MoleculeImpl(document);
	}
}

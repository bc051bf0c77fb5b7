/*
 * Adds a parsed molecular formula to each substance element of a CML file. main loads the input,
 * calls expand on every substance element and writes the modified tree to the output file. expand
 * reads the formula attribute and rewrites hydrogen isotope groups. It then parses the result into
 * a formula object and attaches that to a molecule child, creating the molecule when none exists.
 */
package welnorio;

import java.io.FileWriter;
import java.io.OutputStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlcml.jumbo3.CMLDocumentImpl;
import org.xmlcml.jumbo3.FormulaImpl;
import org.xmlcml.jumbo3.MoleculeFactoryImpl;
import org.xmlcml.jumbo3.MoleculeImpl;

import uk.co.demon.ursus.dom.PMRDelegate;

public class ExpandFormula {

	public ExpandFormula() {
		super();
	}

	/** 
	 * @param doc
	 * @param element
	 */
	public static void expand(Document doc, Element element) {
		String formulaText = element.getAttribute("formula");
		// DOM getAttribute returns an empty string for a missing attribute, so elements without a
		// formula are left untouched.
		if (formulaText == null || formulaText.equals("")) {
			return;
		}
		String sub = substituteHydrogenIsotopes(formulaText);
		FormulaImpl formula = new FormulaImpl(doc);
		try {
			formula.createFromString(sub, "Element Count Whitespace");
			formula.updateDOM(true);
		} catch (Exception e) {
			System.out.println(""+e);
			return;
		}
		MoleculeImpl molecule = (MoleculeImpl) PMRDelegate.getFirstChildWithElementName(element, "molecule");
		if (molecule == null) {
			MoleculeFactoryImpl factory = MoleculeFactoryImpl.createMoleculeFactory();
			molecule = (MoleculeImpl) factory.createMolecule(doc);
			element.appendChild(molecule);
		}
		// An existing formula child of the molecule is never replaced, so a second run adds no
		// second formula.
		if (PMRDelegate.getFirstChildWithElementName(molecule, "formula") == null) {
			molecule.addFormula(formula);
			try {
				molecule.updateDOM(true);
			} catch (Exception e) {
				System.out.println(""+e);
			}
		}
	}

	/**
	 * Replaces only the first occurrence of each isotope group; 4 is the length of a group. For
	 * example, "C2(2H)6O" becomes "C2D6O".
	 */
	private static String substituteHydrogenIsotopes(String sub) {
		int i = sub.indexOf("(1H)");
		if (i != -1) {
			sub = sub.substring(0, i)+"H"+sub.substring(i+4);
		}
		i = sub.indexOf("(2H)");
		if (i != -1) {
			sub = sub.substring(0, i)+"D"+sub.substring(i+4);
		}
		i = sub.indexOf("(3H)");
		if (i != -1) {
			sub = sub.substring(0, i)+"T"+sub.substring(i+4);
		}
		return sub;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("ExpandFormula input.xml output.xml");
			System.exit(0);
		}
		Document doc = CMLDocumentImpl.createCMLDocument(args[0]);
		NodeList substanceList = doc.getElementsByTagName("substance");
		for (int i = 0; i < substanceList.getLength(); i++) {
			Element element = (Element) substanceList.item(i);
			expand(doc, element);
			// Prints one dot per substance as progress.
			System.out.print(".");
		}
		OutputStreamWriter w = new FileWriter(args[1]);
		PMRDelegate.outputEventStream(doc.getDocumentElement(), w, 6, 0);
		w.close();
	}
}

/*
 * Stand-in for a chemistry markup library that cannot be had, written from its callers in
 * welnorio. Apache Xerces does the DOM work.
 */
package org.xmlcml.jumbo3;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

/**
 * A formula element, holding the count of each element symbol.
 */
public class FormulaImpl extends CMLBaseImpl {

	static final Pattern ELEMENT_COUNT = Pattern.compile("\\s*([A-Z][a-z]?)\\s*([0-9]*)\\s*");

	/** counts by element symbol, in order of first appearance */
	Map<String, Integer> counts = new LinkedHashMap<String, Integer>();

	public FormulaImpl(Document document) {
		super("formula", document);
	}

	/**
	 * Reads a formula in the convention "Element Count Whitespace": element symbols, each followed
	 * by an optional count, whitespace allowed between, e.g. "C2H6O" or "C 2 H 6 O". A repeated
	 * symbol adds to its count.
	 *
	 * @param formula the formula
	 * @param convention "Element Count Whitespace", the only one known
	 * @throws Exception if the formula is not in that convention
	 */
	public void createFromString(String formula, String convention) throws Exception {
		Matcher matcher = ELEMENT_COUNT.matcher(formula);
		int end = 0;
		do {
			if (!matcher.find(end) || matcher.start() != end) {
				throw new Exception("Cannot parse formula: " + formula);
			}
			String count = matcher.group(2);
			counts.merge(matcher.group(1), count.equals("") ? 1 : Integer.parseInt(count), Integer::sum);
			end = matcher.end();
		} while (end < formula.length());
	}

	/**
	 * Writes the counts as attribute concise, e.g. "C 2 H 6 O 1".
	 */
	public void updateDOM(boolean replace) {
		String concise = "";
		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			concise += " " + entry.getKey() + " " + entry.getValue();
		}
		setAttribute("concise", concise.substring(1));
	}
}

/*
 * Checks the XML tools on files built from converter output or written by hand. ExpandFormula adds
 * molecule formulas to Substance XML. Transform groups elements by a key with -IN, -OUT and -SORT
 * cas. Display prints a count for a Self file. Each helper passes file paths to main and reads the
 * output file back as a Document.
 */
package welnorio;

import static org.junit.Assert.assertEquals;
import static welnorio.Run.at;
import static welnorio.Run.file;

import org.junit.Test;
import org.w3c.dom.Document;

public class XmlToolsTest {

	/**
	 * Runs Substance on the lines and saves its printed XML to a temporary file, then returns that
	 * file's path.
	 */
	static String substances(String lines) throws Exception {
		return file(Run.out(Substance::main, file(lines)));
	}

	static Document expand(String in) throws Exception {
		String out = file("");
		Run.out(ExpandFormula::main, in, out);
		return Run.read(out);
	}

	static Document transformByCas(String xml) throws Exception {
		String out = file("");
		// Records are grouped by the text of their cas child element.
		Run.out(Transform::main, "-IN", file(xml), "-OUT", out, "-SORT", "cas");
		return Run.read(out);
	}

	@Test
	public void expandFormulaAddsMoleculeWithFormula() throws Exception {
		// 'CH3CH2OH' is expected to give the same concise form as 'C2H6O'. Repeated symbols add up
		// (H 3+2+1=6), and the elements keep the order of first appearance.
		Document doc = expand(substances("64-17-5#C2H6O#ethanol\n64-17-5#CH3CH2OH#ethanol\n"));
		assertEquals("C 2 H 6 O 1", at(doc, "//substance[1]/molecule/formula/@concise"));
		assertEquals("C 2 H 6 O 1", at(doc, "//substance[2]/molecule/formula/@concise"));
	}

	@Test
	public void expandFormulaSubstitutesDeuteriumAndSkipsBadFormula() throws Exception {
		// '(2H)' is expected to be written as D. The dotted hydrate and the parenthesised group
		// get no molecule, yet methanol after them still gets one, so a bad formula does not stop
		// the run.
		Document doc = expand(substances("1516-08-1#C2(2H)6O#ethanol-d6\n64-17-5#C2H6O.H2O#hydrate\n"
				+ "115-10-6#(CH3)2O#ether\n67-56-1#CH4O#methanol\n"));
		assertEquals("C 2 D 6 O 1", at(doc, "//substance[1]/molecule/formula/@concise"));
		assertEquals("0 0", at(doc, "concat(count(//substance[2]/molecule), ' ', count(//substance[3]/molecule))"));
		assertEquals("C 1 H 4 O 1", at(doc, "//substance[4]/molecule/formula/@concise"));
	}

	@Test
	public void expandFormulaKeepsExistingFormula() throws Exception {
		// The first substance already has a formula whose concise value differs from its formula
		// attribute. That formula is expected to stay as it is, with no second formula added.
		String in = file("<substanceList><substance formula=\"C2H6O\"><molecule><formula concise=\"C 2 H 5 O 1\"/>"
				+ "</molecule></substance><substance formula=\"CH4O\"/></substanceList>");
		Document doc = expand(in);
		assertEquals("1 C 2 H 5 O 1", at(doc, "concat(count(//substance[1]//formula), ' ', //substance[1]//formula/@concise)"));
		assertEquals("C 1 H 4 O 1", at(doc, "//substance[2]/molecule/formula/@concise"));
	}

	@Test
	public void transformGroupsRecordsByKey() throws Exception {
		// Elements sharing a cas value are gathered into a list whose id is that value, in input
		// order. The elements a and c are grouped even though b stands between them.
		Document doc = transformByCas("<r>\n  <a><cas>1</cas></a>\n  <b><cas>2</cas></b>\n  <c><cas>1</cas></c>\n</r>");
		assertEquals("2 a c b", at(doc, "concat(count(/r/list), ' ', name(/r/list[@id='1']/*[1]), ' ',"
				+ " name(/r/list[@id='1']/*[2]), ' ', name(/r/list[@id='2']/*))"));
	}

	@Test
	public void transformGroupsAdjacentElements() throws Exception {
		Document doc = transformByCas("<r><a><cas>1</cas></a><b><cas>1</cas></b><c><cas>2</cas></c></r>");
		// A count of 2 means the root is expected to hold only the two lists.
		assertEquals("ab c 2", at(doc, "concat(name(/r/list[@id='1']/*[1]), name(/r/list[@id='1']/*[2]), ' ',"
				+ " name(/r/list[@id='2']/*), ' ', count(/r/*))"));
	}

	@Test
	public void displayPrintsRootChildCount() throws Exception {
		String self = file("");
		Run.out(Self::main, file("SRC0000001\nSource(2000)6;567;5;1\nDENSLIQU\n64-17-5\n[NX] 1\n[X1]1[Y1]2\n#\n"
				+ "SRC0000002\nSource(2000)6;567;5;1\nDENSLIQU\n67-56-1\n[NX] 1\n[X1]1[Y1]2\n#\n"), self);
		String[] lines = Run.out(Display::main, self).trim().split("\n");
		// With two records the expected count is 5, so more than the two self elements is counted.
		assertEquals("5", lines[lines.length - 1]);
	}
}

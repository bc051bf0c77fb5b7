/*
 * Checks the Self converter on records that open with a header of id, reference, property code and
 * CAS number. Bracketed count tags follow: [NP] parameters, [NL] linked ids, [NB] blocks and [NX]
 * or [NY] data rows. A line holding only '#' ends each record. Most tests go through
 * Self.parseFile and inspect the returned Document. One test runs main with an input and an output
 * file name and reads the output file back.
 */
package welnorio;

import static org.junit.Assert.assertEquals;
import static welnorio.Run.at;

import org.junit.Test;
import org.w3c.dom.Document;

public class SelfTest {

	/**
	 * A valid header reused by most tests, so each test varies only the body. Its id, SRC0000009,
	 * shows which record survived when another one is skipped.
	 */
	static final String HEAD = "SRC0000009\nSource(2000)6;567;5;1\nDENSLIQU\n64-17-5\n";

	static Document parse(String text) throws Exception {
		return Self.parseFile(Run.file(text));
	}

	@Test
	public void mainWritesRecordsToOutputFile() throws Exception {
		// main writes to the file named by its second argument, so an empty temporary file is made
		// first and read back afterwards. What main prints is captured and ignored.
		String out = Run.file("");
		Run.out(Self::main, Run.file(
				"SRC0000001\nSource(2000)6;567;5;1\nDENSLIQU\n64-17-5\n[NX] 2\n"
				+ "[X1]298.15[Y1]0.789[EY1]0.001\n[X1]308.15[Y1]0.780[EY1]0.002\n#\n"
				// the last point of each row has no error entry
				+ "SRC0000002\nSource(2001)7;1;2;3\nVISCLIQU\n67-56-1\n[NL] 1\nSRC0000001\n"
				+ "[NX] 1\n[X1]298.15[Y1]0.5\n#\n"), out);
		Document doc = Run.read(out);
		assertEquals("2", at(doc, "count(/selfList/self)"));
		assertEquals("DENSLIQU", at(doc, "/selfList/self[@id='SRC0000001']/@propertyTypeRef"));
		assertEquals("X1 Y1", at(doc, "concat(//block/indVar/@name, ' ', //block/depVar/@name)"));
		// This is the Y1 value of the second row. Its EY1 error, 0.002, is expected as attribute e
		// on that p.
		assertEquals("0.002", at(doc, "//self[1]/block/row[2]/p[2]/@e"));
		// In the second record '[NL] 1' makes the following id line a selfRef. Its row has no EY1
		// entry, so no e attribute is expected.
		assertEquals("SRC0000001", at(doc, "//self[2]/selfRef"));
		assertEquals("298.15 0.5 0", at(doc, "concat(//self[2]//p[1], ' ', //self[2]//p[2], ' ', count(//self[2]//p/@e))"));
	}

	@Test
	public void badRecordIsSkippedAndNextRecordRead() throws Exception {
		// The first record's property code 'DENSLIQ' has seven letters. That record is expected to
		// be dropped while reading resumes at the next header.
		Document doc = parse("SRC0000001\nSource(2000)6;567;5;1\nDENSLIQ\n64-17-5\n[NX] 1\n[X1]1[Y1]2\n#\n"
				+ HEAD + "[NX] 1\n[X1]1[Y1]2\n#\n");
		assertEquals("1", at(doc, "count(/selfList/self)"));
		assertEquals("SRC0000009", at(doc, "/selfList/self/@id"));
	}

	@Test
	public void malformedRecordsAreRejected() throws Exception {
		// Each body breaks one expectation. The faults are a count above the entries given,
		// numbering or error tags that do not match their value, an unknown error qualifier, Y1
		// leading an [NX] row, a column name that changes between rows, and a count or value that
		// is not a number.
		String[] bodies = {
				"[NP] 2\n[P1]1\n[NX] 1\n[X1]1[Y1]2\n",
				"[NP] 1\n[P2]1\n[NX] 1\n[X1]1[Y1]2\n",
				"[NP] 1\n[P1]1[EP1Z]3\n[NX] 1\n[X1]1[Y1]2\n",
				"[SE]EQ\n[NA] 1\n[A02]1[EA02]0.1\n[NX] 1\n[X1]1[Y1]2\n",
				"[SE]EQ\n[NA] 1\n[A01]1[EA02]0.1\n[NX] 1\n[X1]1[Y1]2\n",
				"[NX] 2\n[X1]1[Y1]2\n[X1]1[Y2]2\n",
				"[NX] 1\n[Y1]1[X1]2\n",
				"[NX] two\n[X1]1[Y1]2\n",
				"[NX] 1\n[X1]abc[Y1]2\n",
		};
		for (String body : bodies) {
			// The body is the assertion message, so a failure names the input that was wrongly
			// accepted.
			assertEquals(body, "0", at(parse(HEAD + body + "#\n"), "count(/selfList/self)"));
		}
	}

	@Test
	public void parameterBlocksCarryQualifiersAndData() throws Exception {
		// EP1A and EP1C become absoluteError and constancy. A second run of P lines after the
		// first data rows opens a second parameterBlock.
		Document doc = parse(HEAD + "[NP] 2\n[P1]101.3[EP1A]0.1[EP1C]1\n[NX] 1\n[X1]1[Y1]2\n"
				+ "[P1]200\n[P2]5\n[NX] 1\n[X1]3[Y1]4\n#\n");
		assertEquals("2", at(doc, "count(//parameterBlock)"));
		assertEquals("0.1 1", at(doc, "concat(//param[1]/@absoluteError, ' ', //param[1]/@constancy)"));
		// Here //parameterBlock[2]//p[2] is the Y1 value of '[X1]3[Y1]4', so data rows are
		// expected to sit inside the parameter block before them.
		assertEquals("P2 5 4", at(doc, "concat(//parameterBlock[2]/param[2]/@name, ' ', //parameterBlock[2]/param[2], ' ', //parameterBlock[2]//p[2])"));
	}

	@Test
	public void recordsEndingAfterParametersOrLinksLeaveTheNextRecordWhole() throws Exception {
		// The '#' that ends a record right after its parameters or links must not swallow the next
		// header, so three self elements are expected.
		Document doc = parse(HEAD + "[NP] 1\n[P1]101.3\n#\n" + HEAD + "[NL] 1\nSRC0000001\n#\n"
				+ HEAD + "[NX] 1\n[X1]1[Y1]2\n#\n");
		assertEquals("3 1 1 1", at(doc, "concat(count(/selfList/self), ' ', count(//self[1]/parameterBlock/param),"
				+ " ' ', count(//self[2]/selfRef), ' ', count(//self[3]/block/row))"));
	}

	@Test
	public void blocksCarryEquationsAndCoefficients() throws Exception {
		Document doc = parse(HEAD + "[NB] 2\n[SE]EQ1\n[NA] 2\n[A01]1.5[EA01]0.1\n[A02]2.5[EA02]0.2\n"
				+ "[NX] 1\n[X1]300[Y1]1.1\n"
				// Y1 may come first in an NY block
				+ "[SE]EQ2\n[NA] 1\n[A01]7[EA01]0.7\n[NY] 1\n[Y1]0.5[X1]310\n#\n");
		assertEquals("2", at(doc, "count(//self/block)"));
		// the second block starts on its own line, not on the first block's last row
		assertEquals("0", at(doc, "count(//block/@qualifier)"));
		// Each [NA] coefficient Ann becomes a coeff named Ann, and the matching EAnn becomes its e
		// attribute.
		assertEquals("EQ1 A02 2.5 0.2", at(doc, "concat(//block[1]/equation/@name, ' ', //block[1]//coeff[2]/@name, ' ',"
				+ " //block[1]//coeff[2], ' ', //block[1]//coeff[2]/@e)"));
		// In an [NY] block depVar is Y1, and p[1] holds 0.5, so p elements follow the order of the
		// line.
		assertEquals("EQ2 7 Y1 0.5", at(doc, "concat(//block[2]/equation/@name, ' ', //block[2]//coeff, ' ',"
				+ " //block[2]/depVar/@name, ' ', //block[2]/row/p[1])"));
	}
}

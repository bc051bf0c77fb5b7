/*
 * Checks the text-to-XML converters end to end. Run.xml writes the input to a temporary file, runs
 * the converter's main on it, captures what main prints to System.out and parses that as XML;
 * Run.at then reads values back as XPath strings. Many assertions join several values with concat,
 * so one comparison covers a whole record. The rejection cases call parseFile directly on a
 * temporary file and expect SELFException.
 */
package welnorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static welnorio.Run.at;
import static welnorio.Run.file;
import static welnorio.Run.xml;

import org.junit.Test;
import org.w3c.dom.Document;

public class ConvertersTest {

	@Test
	public void biblioSplitsAuthorsAndReference() throws Exception {
		// Records end with a line holding only '#', and a blank line between records is expected
		// to be tolerated. The two-line title is expected to join into 'Heat & mass transfer' with
		// one space. The '&' must be escaped in the printed XML, or the document would not parse.
		Document doc = xml(Biblio::main, "Source(2000)6;567;5;1\nJones B & Co; Smith A\nHeat & mass\n transfer\n#\n"
				+ "\nJ2(1999)1;;3;4\nLee C\nViscosity\n#\n");
		assertEquals("2", at(doc, "count(/biblioList/biblio)"));
		// The reference line is read as source(year)vol;firstPage;lastPage;articleNumber, so
		// 'Source(2000)6;567;5;1' gives Source, 2000, 6, 567, 5 and 1.
		assertEquals("Source 2000 6 567 5 1", at(doc, "concat(//biblio[1]/@sourceRef, ' ', //biblio[1]/@year, ' ',"
				+ " //biblio[1]/@vol, ' ', //biblio[1]/@firstPage, ' ', //biblio[1]/@lastPage, ' ', //biblio[1]/@articleNumber)"));
		// The author line is split at ';' with the space after it dropped, while an '&' inside a
		// name stays part of that name.
		assertEquals("Jones B & Co|Smith A", at(doc, "concat(//biblio[1]/author[1], '|', //biblio[1]/author[2])"));
		assertEquals("Heat & mass transfer", at(doc, "//biblio[1]/@title"));
		// In 'J2(1999)1;;3;4' the empty second field leaves firstPage empty; at returns '' whether
		// the attribute is empty or absent, so either passes.
		assertEquals("", at(doc, "//biblio[2]/@firstPage"));
	}

	@Test
	public void biblioRejectsBadReference() throws Exception {
		// A two-digit year is expected to be rejected.
		assertThrows(SELFException.class, () -> Biblio.parseFile(file("Source(20)6;567;5;1\nA\nT\n#\n")));
		// Three fields after the parentheses instead of four are expected to be rejected.
		assertThrows(SELFException.class, () -> Biblio.parseFile(file("Source(2000)6;567;5\nA\nT\n#\n")));
	}

	@Test
	public void memoKeepsBodyAndBareId() throws Exception {
		// The bracketed id becomes the bare id attribute, and the body keeps its inner line
		// breaks, leading spaces and final newline, but not the closing '#'.
		Document doc = xml(Memo::main, "[SRC0000001]\nA note & more\n  indented\n#\n\n[SRC0000002]\nsecond\n#\n");
		assertEquals("SRC0000001 SRC0000002", at(doc, "concat(//memo[1]/@id, ' ', //memo[2]/@id)"));
		assertEquals("A note & more\n  indented\n", at(doc, "//memo[1]"));
		// A memo whose closing '#' line never comes is expected to be rejected.
		assertThrows(SELFException.class, () -> Memo.parseFile(file("[SRC0000001]\nopen\n")));
	}

	@Test
	public void propertyTypeReadsStateParametersAndVariables() throws Exception {
		// Sections follow header lines such as 'Parameters:'. Each parameter or variable line
		// gives a bracketed name, a bracketed symbol/units pair and a description that may
		// continue on following indented lines.
		Document doc = xml(PropertyType::main, "Property Code:\n[DENSLIQU]\n[density] [liquid]\nProperty Group:\n"
				+ "Volumetric\nState:\nLiquid\nParameters:\n[Pressure] [P/kPa] applied\n  pressure\n"
				+ "Variables:\n[Temperature] [T/K] the temperature\n[Density] [rho/kg/m3] mass\nMethod:\nPycnometer\n#\n"
				+ "Property Code:\n[VISCGASS]\nProperty Group:\nTransport\nState:\nGas\nVariables:\n"
				+ "[Viscosity] [eta/Pa s] dynamic\nMethod:\nCapillary\n#\n");
		assertEquals("DENSLIQU density liquid Volumetric Liquid Pycnometer", at(doc, "concat(//propertyType[1]/@id,"
				+ " ' ', //keyword[1], ' ', //keyword[2], ' ', //propertyGroup, ' ', //state, ' ', //method)"));
		assertEquals("P kPa applied pressure", at(doc, "concat(//parameter/@symbol, ' ', //parameter/units/@name, ' ',"
				+ " //parameter/@description)"));
		// '[rho/kg/m3]' gives symbol rho and units kg/m3, so only the first '/' separates the
		// symbol.
		assertEquals("2 rho kg/m3", at(doc, "concat(count(//propertyType[1]/variable), ' ',"
				+ " //variable[@name='Density']/@symbol, ' ', //variable[@name='Density']/units/@name)"));
		// The second record has no Parameters section and is expected to have zero parameter
		// elements; the space in 'Pa s' is kept.
		assertEquals("Gas 0 Pa s", at(doc, "concat(//propertyType[2]/state, ' ', count(//propertyType[2]/parameter),"
				+ " ' ', //propertyType[2]/variable/units/@name)"));
		// A record cut off after a four-letter code is expected to be rejected.
		assertThrows(SELFException.class, () -> PropertyType.parseFile(file("Property Code:\n[DENS]\n")));
	}

	@Test
	public void publicationPublisherAndSourceReadIdAndJournal() throws Exception {
		// Each record is one id#journal line closed by a line holding '*'. Publication ids are ten
		// characters long.
		assertEquals("KLMNOPQRST Fluid & Phase", at(xml(Publication::main, "ABCDEFGHIJ#J. Chem.\n*\n"
				+ "KLMNOPQRST#Fluid & Phase\n*\n"), "concat(//publication[2]/@id, ' ', //publication[2]/@journal)"));
		// Publisher ids are four characters long, and a blank line between records is tolerated.
		assertEquals("EFGH ACS", at(xml(Publisher::main, "ABCD#Elsevier\n*\n\nEFGH#ACS\n*\n"),
				"concat(//publisher[2]/@id, ' ', //publisher[2]/@journal)"));
		// Source stores the text after '#' as journalAbb instead of journal.
		assertEquals("KLMNOPQRST JCED", at(xml(Source::main, "ABCDEFGHIJ#JCT\n*\nKLMNOPQRST#JCED\n*\n"),
				"concat(//source[2]/@id, ' ', //source[2]/@journalAbb)"));
	}

	@Test
	public void publicationPublisherAndSourceRejectBadIdOrMissingStar() throws Exception {
		// A nine-character Publication id and a missing '*' line are rejected, as are a
		// five-character Publisher id and a '+' in place of '*'.
		assertThrows(SELFException.class, () -> Publication.parseFile(file("ABCDEFGHI#J\n*\n")));
		assertThrows(SELFException.class, () -> Publication.parseFile(file("ABCDEFGHIJ#J\n")));
		assertThrows(SELFException.class, () -> Publisher.parseFile(file("ABCDE#J\n*\n")));
		assertThrows(SELFException.class, () -> Publisher.parseFile(file("ABCD#J\n+\n")));
		// A four-character id is valid for Publisher but is expected to fail for Source.
		assertThrows(SELFException.class, () -> Source.parseFile(file("ABCD#J\n*\n")));
		assertThrows(SELFException.class, () -> Source.parseFile(file("ABCDEFGHIJ#J\n")));
	}

	@Test
	public void substanceReadsCasFormulaAndNames() throws Exception {
		// Each line is one record of '#'-separated fields: CAS number, formula, preferred name,
		// then any further names. The CAS number fills both id and casRegNo.
		Document doc = xml(Substance::main, "64-17-5#C2H6O#ethanol#ethyl alcohol\n67-56-1#CH4O#methanol\n");
		assertEquals("64-17-5 64-17-5 C2H6O ethanol ethyl alcohol", at(doc, "concat(//substance[1]/@id, ' ',"
				+ " //substance[1]/@casRegNo, ' ', //substance[1]/@formula, ' ', //substance[1]/preferredName, ' ',"
				+ " //substance[1]/name)"));
		// With only three fields, no name element is written.
		assertEquals("methanol 0", at(doc, "concat(//substance[2]/preferredName, ' ', count(//substance[2]/name))"));
		// A line without '#' fails, and so does one whose CAS field is blank.
		assertThrows(SELFException.class, () -> Substance.parseFile(file("64-17-5 C2H6O ethanol\n")));
		assertThrows(SELFException.class, () -> Substance.parseFile(file(" #C2H6O#ethanol\n")));
		// An empty preferred name is expected to fail.
		assertThrows(SELFException.class, () -> Substance.parseFile(file("64-17-5#C2H6O#\n")));
	}
}

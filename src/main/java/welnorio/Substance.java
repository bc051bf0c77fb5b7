/*
 * Turns a file of "#"-separated substance lines into a DOM tree under a "substanceList" root, with
 * one "substance" element per line. parse splits one line: the trimmed text before the first "#"
 * becomes both id and casRegNo, the text up to the next "#" becomes formula, and the rest is split
 * on "#" into name children. parseFile reads the file line by line and stops at end of input. Any
 * SELFException ends the whole parse.
 */
package welnorio;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import uk.co.demon.ursus.dom.PMRDelegate;
import uk.co.demon.ursus.dom.PMRDocumentImpl;
import uk.co.demon.ursus.dom.PMRElementImpl;

public class Substance extends PMRElementImpl {
	public static final String LIST = "substanceList";
	public static final String ID = "id";
	public static final String CAS = "casRegNo";
	public static final String FORMULA = "formula";
	public static final String NAME = "name";
	public static final String PREFNAME = "preferredName";
	public static final String SUBSTANCE = "substance";
	
	public static final String SEP1 = "#";
	/**
	 * Used to step past each separator when cutting the line.
	 */
	public static final int SEP1LEN = SEP1.length();

	public Substance () {
	}
	
	public Substance (Document document) {
		super("substance", document);
	}
	
	public void parse(
		String line,
		Document       document
	) throws SELFException {
		
		if (line.trim().equals("")) {
			return;
		}
		
		int sharp = line.indexOf(SEP1);
		if (sharp == -1) {
			throw new SELFException ("Missing #");
		}
		String ss = line.substring(0, sharp).trim();
		if (ss.equals("")) {
			throw new SELFException ("Missing CAS");
		}
		
		/*
		 * Set Substance Id
		 */
		setAttribute(ID, ss);
		setAttribute(CAS, ss);
		
		/*
		 * Read formula
		 */
		line = line.substring(sharp+SEP1LEN);
		sharp = line.indexOf(SEP1);
		if (sharp == -1) {
			throw new SELFException ("Missing # after formula");
		}
		
		// The formula is not trimmed or checked, so "50-00-0##x" stores an empty formula.
		setAttribute(FORMULA, line.substring(0, sharp));

		line = line.substring(sharp+SEP1LEN);
		// StringTokenizer drops empty tokens, so "CH2O#a##b#" yields two names, "a" and "b"; nn is
		// 0 only when nothing but "#" remains.
		StringTokenizer names = new StringTokenizer(line,SEP1);
		int nn = names.countTokens();
		if (nn == 0) {
			throw new SELFException ("Missing name(s)");
		} 
		int jj = 0;
		while (names.hasMoreTokens()) {
			// Only the first token becomes preferredName; every later one becomes name.
			String tag = (jj++==0) ? PREFNAME : NAME;
			PMRElementImpl element = new PMRElementImpl(tag, document);
			appendChild(element);
			PMRDelegate.setPCDATAContent(element, names.nextToken());
		}
	}
	
	public static Document parseFile (String fname) throws IOException, SELFException {
		FileReader fr = new FileReader(fname);
		BufferedReader br = new BufferedReader(fr);
		Document document;
		document = new PMRDocumentImpl();
		Node top = new PMRElementImpl(LIST, document);
		document.appendChild(top);
		while (true) {
			String line = br.readLine();
			if (line == null) {
				br.close();
				return document;
			}
			// A blank line makes parse return at once, so an empty substance element is still
			// appended.
			Substance substance = new Substance(document);
			substance.parse(line, document);
		    top.appendChild(substance);
		}
	}
	
	static void usage() {
		System.out.println("java welnorio.Substance substanceFile");
    }
    
	public static void main (String args[]) throws Exception {
		if (args.length == 0) {
			usage();
			System.exit(0);
        }
		Document doc = parseFile(args[0]);
		StringWriter sw = new StringWriter();
		PMRDelegate.outputEventStream(doc.getDocumentElement(), sw, 6, 0);
		sw.close();
		System.out.println(sw);
	}
}

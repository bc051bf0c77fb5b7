/*
 * Reads a text file of source records into a DOM document whose root is a "list" element, with one
 * "source" element per record. A record is a non-blank line with a ten-character id, a "#" and a
 * journal abbreviation, followed by a line that is exactly "*". parseFile builds the document and
 * root before calling parse, which appends to the document element; the Source object only carries
 * the call. main serializes and prints the tree.
 */
package welnorio;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;

import jumbo.xml.util.Util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import uk.co.demon.ursus.dom.PMRDelegate;
import uk.co.demon.ursus.dom.PMRDocumentImpl;
import uk.co.demon.ursus.dom.PMRElementImpl;

public class Source extends PMRElementImpl {
	public static final String SOURCE = "source";
	public static final String ID = "id";
	public static final String JOURNAL = "journalAbb";
	
	public Source () {
	}
	
	public Source (Document document) {
		super("source", document);
	}
	
	public void parse(
		BufferedReader br,
		Document       document
	) throws SELFException, IOException {
		while (true) {
			String line = br.readLine();
			if (line == null) {
				break;
			}
			if (line.trim().equals("")) {
				continue;
			}
			// The element is attached before its line is checked, and any failure propagates out
			// of parseFile.
			Element sourceElement = new PMRElementImpl(SOURCE, document);
			document.getDocumentElement().appendChild(sourceElement);
			
			/*
			 * Set Source Id and Journal Name
			 */

			int sharp = line.indexOf("#");
			// "#" must be at index 10, so exactly the first ten characters form the id; a line
			// with no "#" gives -1 and is rejected.
			if (sharp != 10) {
				throw new SELFException ("Source Id must be 10 chars");
			}
			sourceElement.setAttribute(ID, line.substring(0, sharp));
			sourceElement.setAttribute(JOURNAL, Util.escape(line.substring(sharp+1)));
			// The line after each record must be exactly "*", untrimmed; end of input here is an
			// error.
			String txt = br.readLine();
			if (txt == null) {
				throw new SELFException ("Premature end of file");
			} else if (!txt.equals("*")) {
				throw new SELFException ("* expected");
			}
		}
	}
	
	public static Document parseFile (String fname) throws IOException, SELFException {
		FileReader fr = new FileReader(fname);
		BufferedReader br = new BufferedReader(fr);
		Document document;
		document = new PMRDocumentImpl();
		Node top =  new PMRElementImpl("list", document);
		document.appendChild(top);
		new Source(document).parse(br, document);
		br.close();
		return document;
	}

	static void usage() {
		System.out.println("java welnorio.Source sourceFile");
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

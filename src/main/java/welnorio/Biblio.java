/*
 * Converts a plain-text bibliography file into a DOM tree with one biblio element per record under
 * a biblioList root. parseFile creates the document and its root, then parse reads the records
 * line by line. For each record, makeBiblioElement turns the header line into attributes, the next
 * line yields author children, and the lines after that, up to a "#" line, form the title. main
 * parses the file named on the command line and prints the serialised tree.
 */
package welnorio;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import jumbo.xml.util.Util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uk.co.demon.ursus.dom.PMRDelegate;
import uk.co.demon.ursus.dom.PMRDocumentImpl;
import uk.co.demon.ursus.dom.PMRElementImpl;

public class Biblio extends PMRElementImpl {
    	
    /**
     * LIST, BIBLIO and AUTHOR are used as element names; the other names the code uses are
     * attributes of each biblio element.
     */
    final public static String LIST     = "biblioList";
    final public static String AUTHOR   = "author";
    final public static String BIBLIO   = "biblio";
    final public static String YEAR     = "year";
    final public static String ID       = "id";
    final public static String SOURCEID = "sourceRef";
    final public static String IDREF    = "idRef";
    final public static String VOL      = "vol";
    final public static String FIRSTPAGE= "firstPage";
    final public static String LASTPAGE = "lastPage";
    final public static String ARTNO = "articleNumber";
    final public static String TITLE = "title";

	public Biblio() 
	{
		super();
	}
	
	/**
	 * Creates an element named biblio in doc; parseFile uses such an instance only as the receiver
	 * of parse and never adds it to the tree.
	 */
	public Biblio(Document doc) 
    {
		super(BIBLIO, doc);
	}

	/**
	 *   
	 *@param br bufferedReader to input data
	 *@param doc DOM document 
	 *@exception SELFException
	 *@exception IOException
	 */
	public  void parse(BufferedReader br, Document doc) throws SELFException, IOException 
	{
		String line;
		while ((line = br.readLine()) != null) 
		{
			// Blank lines between records are skipped; any other line starts a record and must be
			// a header that makeBiblioElement accepts.
			if (line.trim().equals("")) continue;
                        Element bibElem = makeBiblioElement(line, doc);
                        // Records are appended to the document element, so the document must
                        // already have a root, as parseFile ensures.
                        doc.getDocumentElement().appendChild(bibElem);

                        String authors;
                        // The line right after the header holds the authors; input that ends
                        // before it is rejected.
                        if ((authors = br.readLine()) == null)
                            throw new SELFException("Premature end of file");
                        // Each semicolon-separated name becomes its own escaped author child, e.g.
                        // "Smith A; Jones B" gives authors "Smith A" and "Jones B".
                        StringTokenizer sToken = new StringTokenizer(authors, ";");
                        while (sToken.hasMoreTokens()) {
                            String authorName = sToken.nextToken().trim();
                            PMRElementImpl authorElem = new PMRElementImpl(AUTHOR, doc);
                            PMRDelegate.setPCDATAContent(authorElem, Util.escape(authorName));
                            bibElem.appendChild(authorElem);
                        }
                        String title = "";
                        // Title lines are joined with no separator until a line that trims to "#".
                        // End of input also ends the title without an error, so the last record
                        // need not close with "#".
                        while ((line = br.readLine()) != null) {
                            if (line.trim().equals("#")) break;
                            title += line;
                        }
                        bibElem.setAttribute(TITLE, title);
		}
	}
	
	/**
	 * parse line of form Source(2000)6;567;5;1
	 *@param line
	 *@return element biblio
	 *@exception SELFException
	 */
	public static Element makeBiblioElement(String line, Document doc) 
            throws SELFException {
            // Example: the header "Source(2000)6;567;5;1" gives sourceRef Source, year 2000, vol
            // 6, firstPage 567, lastPage 5 and articleNumber 1.
            Element bibElem = new PMRElementImpl(BIBLIO, doc);
            // The whole trimmed header becomes the id, so the id still contains the year and the
            // numbers.
            bibElem.setAttribute(ID, line.trim());
            int start = line.indexOf("(");
            int end = line.indexOf(")");
            // A "(" and a ")" must sit exactly five positions apart, which leaves four characters
            // between them; those characters are not checked to be digits.
            if (start == -1 || end == -1 || (end-start) != 5) {
                throw new SELFException("No (yyyy)");
            }
            // source reference
            String sourceReference = line.substring(0,start);
            bibElem.setAttribute(SOURCEID, sourceReference);
            // year
            String year = line.substring(start+1,end);
            bibElem.setAttribute(YEAR, year);
            // vol/pages
            line = line.substring(end+1);
            Vector v = new Vector();
            line = line.trim();
            // Splits the rest on every semicolon and keeps empty fields, so "6;567;5;1" gives the
            // four fields 6, 567, 5 and 1.
            while ((end = line.indexOf(";")) != -1) {
                v.addElement(line.substring(0, end));
                line = line.substring(end + 1);
            }
            v.addElement(line);
            // Exactly four fields are required; "6;567;5" would give three and be rejected.
            if (v.size() != 4) {
                throw new SELFException(">"+line+
                  "< requires 4 semicolon-separated tokens, not: "+v.size());
            }
            bibElem.setAttribute(VOL, (String) v.elementAt(0));
            bibElem.setAttribute(FIRSTPAGE, (String) v.elementAt(1));
            bibElem.setAttribute(LASTPAGE, (String) v.elementAt(2));
            bibElem.setAttribute(ARTNO, (String) v.elementAt(3));
            return bibElem;
       }

	/**
	 * parse input file into a document
	 *@param datFile
	 *@exception IOException
	 *@exception SELFException
	 */
	public static  Document parseFile(String datFile)
			throws IOException, SELFException 
	{
		FileReader fr = new FileReader(datFile);
		BufferedReader  br = new BufferedReader(fr);
		PMRDocumentImpl doc = new PMRDocumentImpl();
		// The biblioList root is attached before parse runs, because parse appends every record to
		// the document element.
		PMRElementImpl list = new PMRElementImpl(LIST, doc);
		doc.appendChild(list);
		Biblio biblio = new Biblio(doc);
		biblio.parse(br, doc);
		br.close();
		return doc;
	}
			
	static void usage() 
	{
		System.out.println("java welnorio.Biblio biblioFile");
	}
	
	/**
	 * @param args
	 */
	public static void main(String[] args) 
	throws Exception
	{
		// With no arguments it prints the usage line and exits with status 0.
		if (args.length == 0) 
		{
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

/*
 * Converts a text file of journal records into a DOM tree with one publication element per record
 * under a list root. Each record is a line holding a ten-character id, a "#" and the journal name,
 * followed by a line that is exactly "*". parse checks both lines and stores the id and the
 * escaped journal as attributes. main parses the file named on the command line and prints the
 * serialised tree.
 */
package welnorio;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;

import jumbo.xml.util.Util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uk.co.demon.ursus.dom.PMRDelegate;
import uk.co.demon.ursus.dom.PMRDocumentImpl;
import uk.co.demon.ursus.dom.PMRElementImpl;

public class Publication extends PMRElementImpl {
    	
    final public static String PUBLICATION = "publication";
    final public static String ID = "id";
    final public static String JOURNAL = "journal";

 
	public Publication() 
	{
		super();
	}
	
	/**
	 * Creates an element named publication; parseFile uses it only to call parse and does not add
	 * it to the tree.
	 */
	public Publication(Document doc) 
	{
		super(PUBLICATION, doc);
	}

	/**
	 *   
	 *@param br bufferedReader to input data
	 *@param doc DOM document 
	 *@exception SELFException
	 *@exception IOException
	 */
	public void parse(BufferedReader br, Document doc) throws SELFException, IOException 
	{
		String line;
		while ((line = br.readLine()) != null) 
		{
			// Blank lines are skipped only between records.
			if (line.trim().equals("")) continue;
			Element publication = new PMRElementImpl(PUBLICATION, doc);
			doc.getDocumentElement().appendChild(publication);
			int i = line.indexOf("#");
			// The first "#" must sit at index 10, so the id is exactly ten characters, e.g.
			// "ABCDE12345#J Chem" gives id "ABCDE12345" and journal "J Chem". Any later "#" stays
			// in the journal text.
			if (i != 10) {
				throw new SELFException("Publication Id must be 10 chars");
			}
			publication.setAttribute(ID, line.substring(0,i));
			publication.setAttribute(JOURNAL, Util.escape(line.substring(i+1)));
			// Each record must be closed by a line of just "*" with no spaces, and input ending
			// before it is rejected.
			line = br.readLine();
			if (line == null) {
				throw new SELFException("Premature end of file");
			}
			if (!line.equals("*")) {
				throw new SELFException("* expected");
			}
		}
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
		// The root must exist before parse runs, because each publication is appended to the
		// document element.
		PMRElementImpl list = new PMRElementImpl("list", doc);
		doc.appendChild(list);
		Publication publication = new Publication(doc);
		publication.parse(br, doc);
		br.close();
		return doc;
	}
			
	static void usage() 
	{
		System.out.println("java welnorio.Publication publicationFile");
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

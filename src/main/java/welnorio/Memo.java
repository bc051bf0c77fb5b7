/*
 * Converts a text file of memos into a DOM tree with one memo element per record under a memoList
 * root. parseFile builds the document and its root, then hands the reader to parse. For each id
 * line, parse calls makeMemoElement and then collects the lines up to a "#" line as the memo's
 * text content. main parses the file named on the command line and prints the serialised tree.
 */
package welnorio;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uk.co.demon.ursus.dom.PMRDelegate;
import uk.co.demon.ursus.dom.PMRDocumentImpl;
import uk.co.demon.ursus.dom.PMRElementImpl;

public class Memo extends PMRElementImpl {
    	
    /**
     * Of these names this class uses only LIST, MEMO and ID.
     */
    final public static String LIST     = "memoList";
    final public static String AUTHOR   = "author";
    final public static String MEMO     = "memo";
    final public static String YEAR     = "year";
    final public static String ID       = "id";
    final public static String SOURCEID = "sourceRef";
    final public static String IDREF    = "idRef";
    final public static String VOL      = "vol";
    final public static String FIRSTPAGE= "firstPage";
    final public static String LASTPAGE = "lastPage";
    final public static String ARTNO = "articleNumber";
    final public static String TITLE = "title";

	public Memo() 
	{
		super();
	}
	
	/**
	 * Creates an element named memo; parseFile uses it only to call parse and does not add it to
	 * the tree.
	 */
	public Memo(Document doc) 
    {
		super(MEMO, doc);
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
                Element memoElem = makeMemoElement(line, doc);
                // A null result marks a blank line, which is skipped between records.
                if (memoElem == null) continue;

                doc.getDocumentElement().appendChild(memoElem);
                StringBuffer buf = new StringBuffer();
                // Only a line that is exactly "#", with no surrounding spaces, ends the memo. Each
                // kept line gets a trailing newline, so body lines "a" and "b" become "a\nb\n".
                while ((line = br.readLine()) != null) {
                    if (line.equals("#")) break;
                    buf.append(line+"\n");
                }
                // line is null only when input ran out before the "#" line, and that rejects the
                // whole file.
                if (line == null) {
                    throw new SELFException("Premature end of file");
                }
                PMRDelegate.setPCDATAContent(memoElem, buf.toString());
            }
	}
	
	/**
	 * make memo element from its id line
	 *@param line
	 *@return element memo, or null for a blank line
	 *@exception SELFException
	 */
	public static Element makeMemoElement(String line, Document doc) 
            throws SELFException {
            // A blank or whitespace-only line yields null so that parse can skip it. Otherwise the
            // first and last characters of the trimmed line are dropped whatever they are, e.g.
            // "[M001]" gives id "M001".
            if (line.trim().equals("")) return null;
            Element memoElem = new PMRElementImpl(MEMO, doc);
            line = line.trim();
            String memoId = line.substring(1, line.length()-1);
            // The id is the trimmed line without its enclosing brackets.
            memoElem.setAttribute(ID, memoId);
            return memoElem;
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
		PMRElementImpl list = new PMRElementImpl(LIST, doc);
		// The root must exist before parse runs, because each memo is appended to the document
		// element.
		doc.appendChild(list);
		Memo memo = new Memo(doc);
		memo.parse(br, doc);
		br.close();
		return doc;
	}
			
	static void usage() 
	{
		System.out.println("java welnorio.Memo MemoFile");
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
		PMRDelegate.outputEventStream(doc.getDocumentElement(), sw, 
                    6, 0);
		sw.close();
		System.out.println(sw);
	}
	

}

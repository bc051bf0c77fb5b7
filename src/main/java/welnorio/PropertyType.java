/*
 * Converts a text file of property-type definitions into a DOM tree with one propertyType element
 * per record under a list root. parse reads each record as a fixed sequence of sections: a
 * "Property Code:" line and a bracketed id, then keyword lines up to "Property Group:". Group text
 * follows up to "State:", then state text up to "Parameters:" or "Variables:", optional
 * parameters, variables up to "Method:", and method text up to "#". readText and readParamVariable
 * use the br, document and propertyType fields that parse sets, so they only work inside parse.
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

public class PropertyType extends PMRElementImpl {
        final static public String SELF = "self";
    	final public static String PROPERTYTYPETAG = "propertyType";
	    final public static String ID       = "id";
    	final public static String KEYWORDTAG = "keyword";
    	final public static String STATETAG = "state";
    	final public static String STATE = "State:";
    	final public static String PROPERTYCODE = "Property Code:";
    	final public static String PROPERTYGROUP = "Property Group:";
    	final public static String PROPERTYGROUPTAG = "propertyGroup";
    	final public static String PARAMETERTAG = "parameter";
    	final public static String PARAMETERS = "Parameters:";
    	final public static String VARIABLETAG = "variable";
    	final public static String VARIABLES = "Variables:";
    	final public static String METHOD = "Method:";
    	final public static String METHODTAG = "method";
    	final public static String SYMBOL = "symbol";
    	final public static String UNITSTAG = "units";
    	final public static String DESCRIPTION = "description";
    	final public static String NAME = "name";
	/**
	 * Record currently being filled; readText and readParamVariable append their children to it.
	 */
	protected Element propertyType;
	/**
	 * Reader and document stored by parse for use by the helper methods.
	 */
	BufferedReader br;
	Document document;

	public PropertyType() {
		super();
	}
	
	/**
	 * Creates an element named self; parseFile uses it only to call parse, not as a node of the
	 * tree.
	 */
	public PropertyType(Document doc) {
		super(SELF, doc);
	}

	/**
	 * 
	 * @param br
	 * @param doc
	 * @throws SELFException
	 * @throws IOException
	 */
	public  void parse(BufferedReader br, Document doc) 
	  throws SELFException, IOException 
	{
		this.br = br;
		this.document = doc;
		String line;
		while ((line = readLine(br)) != null) 
		{
			if (line.trim().equals("")) continue;
			propertyType = new PMRElementImpl(PROPERTYTYPETAG, doc);
			doc.getDocumentElement().appendChild(propertyType);
			if (!line.trim().equals("Property Code:")) {
				throw new SELFException("PropertyType must start with: Property Code:");
			}
			line = readLine(br);
			if (line == null) {
				throw new SELFException("Unexpected EOF");
			}
			line = line.trim();
			// After trimming, the id line must be exactly ten characters with brackets at both
			// ends; the eight characters inside are not checked. For example, "[ABCD1234]" gives
			// id "ABCD1234".
			if (line.length() != 10 || !line.substring(0,1).equals("[") || !line.substring(9,10).equals("]")) {
				throw new SELFException("PropertyType id must be [aaaadddd]");
			}
			String id = line.substring(1,9);
			propertyType.setAttribute("id", id);
			// keyword lines up to the property group
			while (true) {
			    line = readLine(br);
			    if (line == null) {
			    	throw new SELFException("Unexpected EOF");
			    }
			    String origLine = line;
			    line = line.trim();
			    if (line.equals("Property Group:")) {
			    	break;
			    }
			    // a line may hold several [keyword]s
			    while (true) {
					line = line.trim();
					if (line.equals("")) break;
					// Each pass removes one bracketed keyword, and whatever follows must start
					// with "[". So "[alpha] [beta]" gives keywords alpha and beta, while "[alpha]
					// x" is rejected.
					if (line.charAt(0) != '[') {
						throw new SELFException("Keyword must be [aaaa...]: "+origLine);
					}
					int j = line.indexOf("]");
					if (j == -1) {
						throw new SELFException("Unbalanced [...] in Keyword: "+origLine);
					}
					String keyword = line.substring(1,j);
					line = line.substring(j+1);
					PMRElementImpl keywordElem = new PMRElementImpl(KEYWORDTAG, doc);
					PMRDelegate.setPCDATAContent(keywordElem, keyword);
					propertyType.appendChild(keywordElem);
			    }
			}
			// The group text is every line after "Property Group:" up to "State:", trimmed and
			// joined with single spaces.
			readText(PROPERTYGROUPTAG, STATE);
			// state
			String endName = "";
			while (true) {
			    line = readLine(br);
			    if (line == null) {
			    	throw new SELFException("Unexpected EOF");
			    }
			    line = line.trim();
			    // As in readText, the terminating "Parameters:" or "Variables:" line is not part
			    // of the state text. trim() drops the leading space.
			    if (line.equals(PARAMETERS) ||
					line.equals(VARIABLES)) break; 
			    endName += " "+line;
			}
			PMRElementImpl statusElem = new PMRElementImpl(STATETAG, doc);
			propertyType.appendChild(statusElem);
			PMRDelegate.setPCDATAContent(statusElem, Util.escape(endName.trim()));
			// line still holds the trimmed terminator, which decides whether a parameter section
			// comes before the variables. The parameter section runs up to an exact "Variables:"
			// line and consumes it.
			if (line.equals(PARAMETERS)) {
				readParamVariable(PARAMETERTAG, "Variables:");
			}
			// Variables run up to an exact "Method:" line, then the method text runs up to "#",
			// which ends the record.
			readParamVariable(VARIABLETAG, METHOD);
			readText(METHODTAG, "#");
		}
	}

	String readLine(BufferedReader br) throws IOException {
		return br.readLine();
	}
	
	/**
	 * Joins the trimmed lines before a line that trims to endToken with single spaces and adds the
	 * result as an escaped text child named name. The terminator line is consumed, and end of
	 * input before it is an error.
	 */
	void readText(String name, String endToken) throws SELFException, IOException {
		String line;
		String text = "";
		while (true) {
			line = readLine(br);
	    	if (line == null) {
				throw new SELFException("Unexpected EOF");
			}
			line = line.trim();
			if (line.equals(endToken)) break;
			text += " "+line;
		}
		PMRElementImpl textElem = new PMRElementImpl(name, document);
		propertyType.appendChild(textElem);
		// substring(1) removes the space placed before the first line, so lines "a" and "b" give
		// "a b".
		PMRDelegate.setPCDATAContent(textElem, Util.escape(text.substring(1)));
	}
	
	/**
	 * Reads entries that each start with a line "[name] [symbol/units] description", where
	 * following lines not starting with "[" continue the description. Reading stops at an endName
	 * line, which is consumed.
	 */
	void readParamVariable(String tag, String endName) throws SELFException, IOException {
	    String line = readLine(br);
	    if (line == null) {
	    	throw new SELFException("Unexpected EOF");
	    }
	    // The first line is compared untrimmed; later ones arrive already trimmed from the
	    // description loop that ended the previous entry.
	    while (!line.equals(endName)) {
		    PMRElementImpl paramElem = new PMRElementImpl(tag, document);
			propertyType.appendChild(paramElem);
			String origLine = line;
			if (!line.startsWith("[")) {
				throw new SELFException("expecting [ in parameter/variable: "+origLine);
			}
			int j = line.indexOf("]");
			if (j == -1) {
				throw new SELFException("expecting ] in parameter/variable: "+origLine);
			}
			String name = line.substring(1,j);
			line = line.substring(j+1).trim();
			if (!line.startsWith("[")) {
				throw new SELFException("expecting [ in parameter/variable: "+origLine);
			}
			j = line.indexOf("]");
			if (j == -1) {
				throw new SELFException("expecting ] in parameter/variable: "+origLine);
			}
			String symbolUnits = line.substring(1, j);
			// The first slash splits symbol from units, e.g. "T/K" gives symbol T and units K; any
			// further slashes stay in the units.
			int slash = symbolUnits.indexOf("/");
			if (slash == -1) {
				throw new SELFException("expecting / in name/units: "+origLine);
			}
			String symbol = symbolUnits.substring(0, slash);
			String units = symbolUnits.substring(slash+1);
			// units as child element
			Element unitsElem = makeUnitsElement(units);
			paramElem.appendChild(unitsElem);
			line = line.substring(j+1).trim();
			String descrip = line;
			while (true) {
				line = readLine(br);
				if (line == null) {
					throw new SELFException("Unexpected EOF");
				}
				line = line.trim();
				// A line starting with "[" ends this description and is kept in line as the start
				// of the next entry, so it is not read again.
				if (line.equals(endName) || line.startsWith("[")) break;
				descrip += " "+line.trim();
			}
			paramElem.setAttribute(SYMBOL, symbol);
			paramElem.setAttribute(NAME, name);
			paramElem.setAttribute(DESCRIPTION, Util.escape(descrip));
		}
	}
	
	/**
	 * The units text is stored in the name attribute of a new units element.
	 */
	Element makeUnitsElement(String units ) {
		Element unitsElem = new PMRElementImpl(UNITSTAG, document);
		unitsElem.setAttribute(NAME, units);
		return unitsElem;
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
		// The list root is attached first, because parse appends each record to the document
		// element.
		PMRElementImpl list = new PMRElementImpl("list", doc);
		doc.appendChild(list);
		PropertyType pt = new PropertyType(doc);
		pt.parse(br, doc);
		br.close();
		return doc;
	}
			
	static void usage() 
	{
		System.out.println("java welnorio.PropertyType biblioFile");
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

package welnorio;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uk.co.demon.ursus.dom.PMRDelegate;
import uk.co.demon.ursus.dom.PMRDocumentImpl;
import uk.co.demon.ursus.dom.PMRElementImpl;

/**
 * One SELF record as an element: source id line, biblio reference line, 8-character property type
 * line, substance lines, then [NL] links, [NP] parameter blocks or data blocks, ending with a "#"
 * line.
 */
public class Self extends PMRElementImpl {

	public static final String LIST ="selfList";
	public static final String SELF ="self";
	public static final String ID ="id";
	public static final String BIBLIOREF ="biblioRef";
	public static final String EQNID ="equationId";
	public static final String SOURCE ="source";
	public static final String PROPERTYTYPEREF ="propertyTypeRef";
	public static final String PROPERTYTYPETAG ="propertyType";
	public static final String EQUATION ="equation";
	public static final String SUBSTANCEREF ="substanceRef";
	public static final String LINK ="selfRef";
	public static final String PARAM ="param";
	public static final String PARAMBLOCK ="parameterBlock";
	public static final String NAME ="name";
	public static final String POINT ="p";
	public static final String VALUE ="v";
	public static final String ERROR ="e";
	public static final String BLOCK ="block";
	public static final String ROW ="row";
	public static final String COEFF ="coeff";
	public static final String CONSTANCY ="constancy";
	public static final String ABSOLUTE ="absoluteError";
	public static final String QUALIFIER ="qualifier";
	public static final String INDVAR ="indVar";
	public static final String DEPVAR ="depVar";
	
    BufferedReader br;
    Document document;
    String sourceId = null;
    
    public Self() {
    }
    
    public Self(Document document) {
        super("self", document);
    }

    /**
     * Parse one self element. Will deal with SE (equation) and NB (block) elements automatically.
     *
     * @param br a BufferedReader from which to read lines of input data.
     * @param document the XML document that this is part of.
     * @return true if a self element was read, false at end of input.
     */
    public boolean parse(
        BufferedReader br,
        Document       document
    ) throws SELFException, IOException {

        this.br = br;
        this.document = document;

        String txt = null;
        
        while (true) {
        	txt = readLine(br);
        	// Leading blank lines are skipped. The loop stops at the first non-blank line or at
        	// end of input.
        	if (txt == null || !txt.trim().equals("")) {
        		break;
        	}
        }
        // sourceId is set before the EOF test so that parseFile's error message can name the
        // record.
        sourceId = txt;
        if (txt == null) {
        	return false;
        }
        sourceId = sourceId.trim();
        PMRElementImpl source = new PMRElementImpl(SOURCE, document);
        PMRDelegate.setPCDATAContent(source, sourceId);
        this.setAttribute(ID, sourceId);
        txt = readLine(br);
        if (txt == null) {
            throw new SELFException("Unexpected EOF");
        }
        this.setAttribute(BIBLIOREF, txt.trim());
        txt = readLine(br);
        if (txt == null) {
            throw new SELFException("Unexpected EOF");
        }
        txt = txt.trim();
        // Length is tested after trimming, so surrounding spaces do not count towards the 8.
        if (txt.length() != 8) {
            throw new SELFException("propertyTypeCode must be 8 letters");
        }
        this.setAttribute(PROPERTYTYPEREF, txt.trim());
        while (true) {// Substances or links
            txt = readLine(br);
            if (txt == null) {
                throw new SELFException("Unexpected EOF");
            }
            txt = txt.trim();
            // Any line not starting with '[' is a substance reference. The first bracketed line
            // ends the substance list.
            if (txt.startsWith("[")) {// [NL] or [NP] or [B]...[X]...[Y] or [X]...[Y]
                if (getFlag(txt).equals("NL")) {
                    int count = getCount(txt);
                    for (int i = 0; i < count; i++) {
                        // Link lines are stored as read, untrimmed.
                        String link = readLine(br);
                        if (link == null) {
                            throw new SELFException("Unexpected EOF");
                        }
                        PMRElementImpl ref = new PMRElementImpl(LINK, document);
                        PMRDelegate.setPCDATAContent(ref, link);
					    this.appendChild(ref);
                    }
                    txt = readLine(br);
                    if (txt == null) {
                        throw new SELFException("Unexpected EOF");
                    }
                }
                // After [NL], txt holds the line following the links, so [NP] may follow directly.
                // If it is neither, control falls through to the blocks, or "#" ends the record.
                if (!txt.equals("#") && getFlag(txt).equals("NP")) {
                    int count = 0;
                    while (true) {
                        // Returns null when the next line does not start with "[P", consuming that
                        // line, normally the record's "#".
                        Element parpar = makeParameterBlock();
                        if (parpar == null) {
                            break;
                        }
                        this.appendChild(parpar);
                        count++;
                        // A block ended by "#" has consumed the record's end.
                        if (currentLine.equals("#")) {
                            break;
                        }
                    }
                    // A bare "[NP]" counts as 0, which matches only a record with no parameter
                    // blocks.
                    if (count != getCount(txt)) {
                        throw new SELFException("Inconsistent NP count - found: " +
                        count + ", expected: " + getCount(txt));
                    }
                    return true;
                }
                // by now there must be a block or x or x+y
                readBlocksOrXY(txt, this);
                // we have reached here because # not matched
                // so skip to the end of this record
                while (!currentLine.equals("#")) {
                	readLine(br);
                }
                return true;
            } else {
                PMRElementImpl subst = new PMRElementImpl(SUBSTANCEREF, document);
                PMRDelegate.setPCDATAContent(subst, txt);
				this.appendChild(subst);
            }
        }
    }

    // ==================================== More reading

    /**
     * Read blocks or x and y coordinates directly.
     * Next token will be either [NB] or [Bi] or [Xi] or [Xi,Yi]
     * @param startBlock   The lead in to the blocks or xy
     * @param parent       The parent element to which to add block(s) or xy
     * @returns            The next line which may be #
     * @throws SELFException  Gone wrong
     * @throws IOException    ditto
     */
    String readBlocksOrXY(String startBlock, Element parent) throws SELFException, IOException {
    	// currentLine is the last raw line read, so a record that ends right after its header has
    	// no block to read.
    	if (currentLine.equals("#")) {
    		return currentLine;
    	}
        int count = 1;
        // "[NB] n" announces n blocks starting on the next line. Without it there is exactly one
        // block, starting at startBlock.
        if (getFlag(startBlock).equals("NB")) {
            count = this.getCount(startBlock);
            startBlock = readLine(br);
            if (startBlock == null) {
                throw new SELFException("Unexpected EOF");
            }
        }
        for (int i = 0; i < count; i++) {
            // Each readBlock returns the last line it read, so the next block starts on the line
            // after it, unless the record has already ended.
            if (i > 0 && !startBlock.equals("#")) {
                startBlock = readLine(br);
                if (startBlock == null) {
                    throw new SELFException("Unexpected EOF");
                }
            }
            startBlock = readBlock(startBlock, parent);
        }
        return startBlock;
    }

    /**
     * Parse a parameter block - with or without Einfo. Called by parse.
     *
     * @return The parameter block - null when no more.
     */
    Element makeParameterBlock() throws SELFException, IOException {
        String txt = null;
        Element parpar = new PMRElementImpl(PARAMBLOCK, document);
        // need at least 1 param
        int pCount = 0;
        String qualifier = "";
        while (true) {
            txt = readLine(br);
            if (txt == null) {
                throw new SELFException("Unexpected EOF");
            }
            // The prefix test is on the untrimmed line, so an indented "[P" line ends the
            // parameter list.
            if (!txt.startsWith("[P")) {
                break;
            }
            NV nv = new NV(txt);
            String parName = nv.getName();
            pCount++;
            // Parameters must be numbered consecutively from 1: the third "[P" line of a block
            // must be named P3.
            if (!parName.equals("P" + pCount)) {
                throw new SELFException("Parameters must be numbered [P1]...[Pn]");
            }
            txt = txt.substring(nv.getTextLength()).trim();
            Element par = new PMRElementImpl(PARAM, document);
            par.setAttribute(NAME, parName);
            PMRDelegate.setPCDATAContent(par, nv.getValueString());
            parpar.appendChild(par);
            // The rest of a parameter line may hold only [EPnC] (constancy) and [EPnA] (absolute
            // error) for the same n, in any order.
            while (!txt.equals("")) { // maybe some Ei
                nv = new NV(txt);
                txt = txt.substring(nv.getTextLength()).trim();
                if (nv.getName().equals("E" + parName + "C")) {
                    par.setAttribute(CONSTANCY, nv.getValueString());
                } else if (nv.getName().equals("E" + parName + "A")) {
                    par.setAttribute(ABSOLUTE, nv.getValueString());
                } else {
                    throw new SELFException("Unknown parameter qualifier: " + nv.getName());
                }
            }
        }
        // No "[P" line means no more parameter blocks. The line read here is dropped.
        if (pCount == 0) {
            return null;
        }
        // by now there must be a block or x or x+y
        readBlocksOrXY(txt, parpar);
        
        return parpar;
        
    }

    /**
     * Parse a data (X + Y coords) block - including [B] as first field. Called by readBlocksOrXY.
     * Includes Equations, SE, and their coefficients (A).
     *
     * @return the last line read
     */
    String readBlock(String startBlock, Element parent) throws SELFException, IOException {
    	if (!startBlock.startsWith("[")) {
    		throw new SELFException("Bad start of block" + startBlock);
    	}
        String txt;
        String flag;
        Element block = new PMRElementImpl(BLOCK, document);
        parent.appendChild(block);
        // Lines before the [NX]/[NY] line are [SE] equations or a qualifier flag. If several
        // qualifiers appear, the last one is kept.
        while (true) {
            txt = startBlock.trim();
            // A "#" after equations or qualifiers ends the block without rows.
            if (txt.equals("#")) {
                return txt;
            }
            flag = getFlag(txt);
            if (flag.equals("SE")) {// Equation in block
            	txt = txt.trim();
                txt = readAndAddEquation(txt, block);
                startBlock = readLine(br);
                if (startBlock == null) {
                    throw new SELFException("Unexpected EOF");
                }
            } else if (flag.startsWith("NX") || flag.startsWith("NY")) {// Normal
                break;
            } else {// E
                block.setAttribute(QUALIFIER, flag);
                startBlock = readLine(br);
                if (startBlock == null) {
                    throw new SELFException("Unexpected EOF");
                }
            }
        }

        /* we should be pointing at 1st of N [NXi] or [NYi]
         */
        Vector allXnames = new Vector();

        // The count on the [NX]/[NY] line is the number of row lines that follow.
        int numXY = getCount(txt);
        for (int i = 0; i < numXY; i++) {
            Element row = new PMRElementImpl(ROW, document);
            txt = readLine(br);
            if (txt == null) {
                throw new SELFException("Unexpected EOF");
            }
            if (txt.trim().equals("")) {
                throw new SELFException("Unexpected blank line");
            }
            Vector xlist = addXY(txt, row, allXnames, flag);
            // The first row fixes the variable names. indVar/depVar elements for them are added
            // before the first row element.
            if (i == 0) {
            	allXnames = xlist;
            	for (int j = 0; j < allXnames.size(); j++) {
            		String xx = (String) allXnames.elementAt(j);
            		String idx;
            		if (xx.startsWith("X")) {
            			idx = INDVAR;
            		} else if (xx.startsWith("Y")) {
            			idx = DEPVAR;
            		} else {
            			throw new SELFException("Variable name must start with X or Y");
                    }
            		Element indvar = new PMRElementImpl(idx, document);
            		indvar.setAttribute(NAME, xx);  
            		block.appendChild(indvar);		
            	}
            }
            block.appendChild(row);
        } // end for number of point

        // Returns the last row line, not the line after it.
        return txt;
    }
    
    /**
     * Add a list of X and Y name value pairs for data points to a row.
     *
     * @param xyString The line containing the values
     * @param thisRow gets points added to it
     * @param oldNames empty to start with but after that a vector of names from the first pass
     * along the lines.
     * If oldNames.size() == 0 then treat these as the headings.
     * Else check in each position.
     * @param blockFlag the flag of the block; Y1 may come first only in an NY block
     * @return list of names in first pass else null
     * @exception SELFException If the names change between lines
     */
    Vector addXY(String xyString, Element thisRow, Vector oldNames, String blockFlag) throws SELFException {

        String txt = xyString;

        int size = oldNames.size();
        int p = 0;
        int xCount = 0; // number of Xs
        int yCount = 0; // number of Ys

        while (!txt.equals("")) {
            NV nv = new NV(txt);
            String name = nv.getName();
            // Later rows are checked position by position against the first: if the first row
            // names X1, X2, Y1, every later row must name exactly X1, X2, Y1 in that order.
            if (size > 0 &&
                size <= p) {
                throw new SELFException("Name problem: " +
                xyString);
            }
            if (size > 0 &&
                !name.equals(oldNames.elementAt(p))) {
                throw new SELFException("Name changed in block: " + name);
            }

            txt = txt.substring(nv.getTextLength()).trim();

            Element elt = new PMRElementImpl(POINT, document);
            PMRDelegate.setPCDATAContent(elt, nv.getValueString());
            thisRow.appendChild(elt);
            if (size == 0) {
                oldNames.addElement(name);
            } else {
                p++;
                if (p > size) {
                    throw new SELFException("name/value lines not of constant size");
                }
            }
            // X names must run X1, X2, ... without gaps, and Y names likewise from Y1.
            if (name.equals("X" + (xCount + 1))) {
                xCount += 1;
            } else if (name.equals("Y1")) {
                // Y1 may precede X1 only in a block whose flag starts with "NY".
                if (xCount == 0 && !blockFlag.startsWith("NY")) {
                    throw new SELFException("Y1 precedes X1");
                }
                yCount = 1;
            } else if (name.equals("Y" + (yCount + 1))) {
                yCount += 1;
            } else {
                throw new SELFException("Unexpected X/Y name: " + name);
            }
            // is next one e?
            if (txt.equals("")) {
                break;
            }
            nv = new NV(txt);
            // An optional entry named "E" plus the point's name, placed directly after it, becomes
            // the point's e attribute.
            if (nv.getName().equals("E" + name)) {
                txt = txt.substring(nv.getTextLength()).trim();
                elt.setAttribute(ERROR, nv.getValueString());
            }
        }

        // The first row returns the collected names. Later rows return null and must have exactly
        // as many entries as the first.
        if (size == 0) {
            return oldNames;
        }
        if (size != p) {
            throw new SELFException("name/value lines not of constant size");
        }
        return null;
    }

    /**
     * Read an equation and add it to the block.
     *
     * @param block The block to which the equation is added.
     * @return txt The remainder of the last line read.
     */
    String readAndAddEquation(String txt, Element block) throws SELFException, IOException {
        // The equation name is the rest of the [SE] line after the first ']', kept untrimmed.
        String equationId = txt.substring(txt.indexOf("]") + 1);

        Element equation = new PMRElementImpl(EQUATION, document);
        equation.setAttribute(NAME, equationId);
        block.appendChild(equation);
        txt = readLine(br);
        if (txt == null) {
            throw new SELFException("Unexpected EOF");
        }
        // The line after [SE] must be "[NA] n", where n is the number of coefficient lines that
        // follow.
        if (!getFlag(txt).equals("NA")) {
            throw new SELFException("Equation needs NA flag");
        }
        int numCoeffs = getCount(txt);
        for (int i = 0; i < numCoeffs; i++) {
            // Names are zero-padded to two digits: i = 0 gives "A01", i = 9 gives "A10".
            String coeffName = (i + 1 < 10 ? "A0" + (i + 1) : "A" + (i + 1));

            txt = readLine(br);
            if (txt == null) {
                throw new SELFException("Unexpected EOF");
            }
            txt = txt.trim();
            NV nv = new NV(txt);
            String name = nv.getName().trim();
            String value = nv.getValueString();
            // Each coefficient line holds exactly two entries: the coefficient, then its error
            // named "E" plus the coefficient name, e.g. A01 then EA01.
            if (!name.equals(coeffName)) {
                throw new SELFException("Coefficients should be named: [Add]" + txt);
            }
            txt = txt.substring(nv.getTextLength()).trim();
            if (txt.equals("")) {
                throw new SELFException("Require [A] [AE] for equation");
            }
            nv = new NV(txt);
            if (!("E" + name).equals(nv.getName())) {
                throw new SELFException("Coefficient errors should be named: [EAdd]" + txt);
            }
            txt = txt.substring(nv.getTextLength()).trim();
            if (!txt.equals("")) {
                throw new SELFException("Require [A] [AE] for equation");
            }

            Element coeffElement = new PMRElementImpl(COEFF, document);
            coeffElement.setAttribute(NAME, name);
            PMRDelegate.setPCDATAContent(coeffElement, value);
            coeffElement.setAttribute(ERROR, nv.getValueString());
            equation.appendChild(coeffElement);
        }
        // This is "" after at least one coefficient. With [NA] 0 it is the NA line itself.
        return txt;
    }

    /**
     * Reads to double no matter whether 3e4 or 34.2E-19; invalid doubles result in an exception.
     *
     * @param txt The text to be parsed.
     * @returns value the double
     * @exception SELFException if the value is not a valid double.
     */
    public static double getDouble(String txt) throws SELFException {
        double value = 0.0;
        try {
            // Leading and trailing whitespace is ignored. A null txt throws NullPointerException,
            // which is not converted.
            value = new Double(txt).doubleValue();
        } catch (NumberFormatException nfe) {
            throw new SELFException("Bad double value: " + nfe);
        }
        return value;
    }

    
    /**
     * Returns the text between the first character and the first ']', e.g. "[NL] 3" gives "NL".
     * The first character is assumed to be '['.
     */
    String getFlag (String txt) throws SELFException {
        int rb = txt.indexOf("]");
        if (rb == -1) {
            throw new SELFException("Missing ']' in " + txt);
        } else {
            return txt.substring(1, rb);
        }
    }

    /**
     * Returns the number after the first ']', e.g. "[NL] 3" gives 3. Nothing after ']' gives 0.
     */
    int getCount (String txt) throws SELFException {
        int rb = txt.indexOf("]");
        if (rb == -1) {
            throw new SELFException("Missing ']' in " + txt);
        } else {
            String ntext = txt.substring(rb + 1).trim();
            if (ntext.equals("")) {
                return 0;
            }
            try {
                return Integer.parseInt(ntext);
            } catch (NumberFormatException e) {
                throw new SELFException("Bad count value: " + ntext);
            }
        }
    }

    String currentLine = null;
    
    int count = 0;
    
    /**
     * Reads a line, counts it, keeps it as currentLine and echoes it to System.out.
     * @param br the reader to read from
     * @returns line read
     * @exception IOException
     */
    
    String readLine(BufferedReader br) throws IOException {
    	String line = br.readLine();
    	count++;
    	currentLine = line;
    	System.out.println(line);
    	return line;
    }

    public static Document parseFile (String fname) throws IOException, SELFException {
        FileReader fr = new FileReader(fname);
        BufferedReader br = new BufferedReader(fr);
        Document document = new PMRDocumentImpl();
        Element list = new PMRElementImpl(LIST, document);
        document.appendChild(list);
        // A record that throws is not added. Its remaining lines up to "#" or end of input are
        // skipped, and parsing resumes with the next record. End of input makes parse return
        // false.
        while (true) {
            Self self = new Self(document);
            boolean ok = false;
            try {
	            ok = self.parse(br, document);
	            if (ok) {
	            	list.appendChild(self);
	            } else {
	            	br.close();
	            	return document;
	            }
            } catch (Exception e) {
            	System.err.println("ERROR in: " + self.sourceId + " (" + e + ") ... skipping to next");
            	while (self.currentLine != null && !self.currentLine.equals("#")) {
            		self.readLine(br);
            	}
            }
        }
    }

    static void usage() {
		System.out.println("java welnorio.Self inSelfFile [outFile]");
    }
    
	public static void main (String args[]) throws Exception {
		if (args.length == 0) {
			usage();
			System.exit(0);
        }
		Document doc = parseFile(args[0]);
		// Without an output file, nothing is written except the lines echoed while reading.
		if (args.length >= 2) {
			FileWriter sw = new FileWriter(args[1]);
			sw.write("<!DOCTYPE selfList SYSTEM \"../dtd/selfml.dtd\">\n");
			PMRDelegate.outputEventStream(doc.getDocumentElement(), sw, 6, 0);
			sw.close();
		}
	}
}

/*
 * Loads an XML file into a DOM through the PMR classes, may regroup the root's child elements
 * under "list" elements by the text of a chosen child, and writes the root back out. main reads
 * the -IN, -OUT and -SORT flags, then calls the constructor, sortBy and output in that order, all
 * sharing rootElement.
 */
package welnorio;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import uk.co.demon.ursus.dom.PMRDelegate;
import uk.co.demon.ursus.dom.PMRDocumentImpl;
import uk.co.demon.ursus.dom.PMRElementImpl;

public class Transform {

public static final String PROPERTY = "propertyType";

public static final String CAS = "cas";

protected Document inDocument;

protected Element rootElement;

/**
 * Maps each key text to its list element; a new table is made on every sortBy call.
 */
protected Hashtable elementTable;

public Transform() {
}

/**
 * The no-argument constructor leaves inDocument and rootElement null, and sortBy and output both
 * need them.
 */
public Transform(String inFile) throws Exception {
inDocument = PMRDocumentImpl.createDocument(inFile);
rootElement = inDocument.getDocumentElement();
}

/** groups the root's child elements into "list" elements keyed by the text of their sortType child */
public void sortBy(String sortType) {
elementTable = new Hashtable();
NodeList listRoot = rootElement.getChildNodes();
Node node = null;
Element element = null;
String key;
Element list;
Element target;
for (int p = 0; p < listRoot.getLength(); p++) {
// Prints a progress dot for every tenth child index.
if (p % 10 == 0) System.out.print(".");
node = listRoot.item(p);
if (node instanceof Element) {
element = (Element)node;
target = PMRDelegate.getFirstChildWithElementName(element, sortType);
// Elements without a sortType child stay where they are.
if (target != null) {
key = PMRDelegate.getPCDATAContent(target);
// For example, two children whose cas text is "A" end up in one list with id "A".
list = (Element)elementTable.get(key);
if (list == null) {
list = new PMRElementImpl("list", inDocument);
rootElement.appendChild(list);
list.setAttribute("id", key);
elementTable.put(key,list);
}
list.appendChild(element);
// The moved element has left the live child list, so the next node now stands at p.
p--;
}
}
}
}

public void output(String outFile) throws IOException {
OutputStreamWriter fw = new FileWriter(outFile);
PMRDelegate.outputEventStream(rootElement,fw,6,0);
fw.close();
}

public static void main (String[] argv) throws Exception {
if (argv.length == 0) {
System.out.print("Usage java welnorio.Transform [options]");
System.out.print("\t-IN\t<infile>");
System.out.print("\t-OUT\t<outfile>");
System.out.print("\t-SORT\t<sorttype> [cas,propertyType]");
System.exit(0);
}
try {
int argEnd = 0;
String inFile = "";
String outFile = "";
String sortType = "";
for (argEnd = 0; argEnd < argv.length;) {
if (argv[argEnd].equalsIgnoreCase("-IN")) {
argEnd++;
// A flag given as the last argument has no value, so the index overruns and the catch below prints
// the trace.
inFile = argv[argEnd++];
} else
if (argv[argEnd].equalsIgnoreCase("-OUT")) {
argEnd++;
outFile = argv[argEnd++];
} else
if (argv[argEnd].equalsIgnoreCase("-SORT")) {
argEnd++;
sortType = argv[argEnd++];
} else {
System.err.println("Unknown argument: " + argv[argEnd]);
argEnd++;
}
}
Transform welnorio = null;
if (!inFile.equals("")) {
welnorio = new Transform(inFile);
}

// Sorting runs before output, so the written file holds the grouped lists.
if (welnorio != null && !sortType.equals("")) {
welnorio.sortBy(sortType);
}

if (welnorio != null && !outFile.equals("")) {
welnorio.output(outFile);
}
} catch (Exception e) {
e.printStackTrace();
}
}

}

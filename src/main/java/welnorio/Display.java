/*
 * Loads an XML file named on the command line through PMRDocumentImpl.createDocument, prints the
 * document, then prints how many child nodes its root element has, text nodes included.
 */
package welnorio;

import org.w3c.dom.Document;

import uk.co.demon.ursus.dom.PMRDocumentImpl;

public class Display {

    protected Document document;

	public Display() {
	}

	/**
	 * @param fileName
	 * @throws Exception
	 */
	public Display(String fileName) throws Exception {
		document = PMRDocumentImpl.createDocument(fileName);
		System.out.println("DDD"+document);
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.print("Usage java welnorio.Display file.xml");
			System.exit(0);
		}
		Display display = new Display(args[0]);
		System.out.println(display.document.getDocumentElement().getChildNodes().getLength());
	}

}

package welnorio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

import uk.co.demon.ursus.dom.PMRDocumentImpl;

/**
 * Test helpers: writes inputs to temporary files, runs a program's main and reads its XML.
 */
class Run {

	interface Main {
		void main(String[] args) throws Exception;
	}

	/**
	 * @return the path of a new temporary file holding text
	 */
	static String file(String text) throws IOException {
		File file = File.createTempFile("welnorio", ".txt");
		file.deleteOnExit();
		Files.writeString(file.toPath(), text);
		return file.getPath();
	}

	/**
	 * @return what main printed to System.out
	 */
	static String out(Main main, String... args) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			main.main(args);
		} finally {
			System.setOut(old);
		}
		return buffer.toString();
	}

	/**
	 * @return the document read from the XML file fileName
	 */
	static Document read(String fileName) throws Exception {
		return PMRDocumentImpl.createDocument(fileName);
	}

	/**
	 * @return the document read from the XML that main printed
	 */
	static Document xml(Main main, String input) throws Exception {
		return read(file(out(main, file(input))));
	}

	/**
	 * @return the string value of the XPath expression in document
	 */
	static String at(Document document, String xpath) throws Exception {
		return (String) XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.STRING);
	}
}

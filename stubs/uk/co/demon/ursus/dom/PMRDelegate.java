/*
 * Stand-in for a DOM library that cannot be had, written from its callers in welnorio.
 */
package uk.co.demon.ursus.dom;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.ElementTraversal;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Static helpers for the text and the child elements of an element, and for writing it as XML.
 */
public class PMRDelegate {

	/**
	 * Makes content the only child of element, as text.
	 */
	public static void setPCDATAContent(Element element, String content) {
		element.setTextContent(content);
	}

	/**
	 * @return the text of element and everything under it
	 */
	public static String getPCDATAContent(Element element) {
		return element.getTextContent();
	}

	/**
	 * @return the first child element named name, or null
	 */
	public static Element getFirstChildWithElementName(Element element, String name) {
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && child.getNodeName().equals(name)) {
				return (Element) child;
			}
		}
		return null;
	}

	/**
	 * Writes element and everything under it as XML, without an XML declaration. Each child
	 * element starts an indented line; text is written as it stands, except whitespace-only text
	 * in an element with child elements, which the indentation replaces. Comments are left out.
	 *
	 * @param element the element to write
	 * @param writer where to write it
	 * @param format unused
	 * @param level the indentation depth of element, two spaces a level
	 */
	public static void outputEventStream(Element element, Writer writer, int format, int level)
			throws IOException {
		String indent = "  ".repeat(level);
		writer.write(indent + "<" + element.getTagName());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			writer.write(" " + attribute.getNodeName() + "=\"" + escape(attribute.getNodeValue()) + "\"");
		}
		if (!element.hasChildNodes()) {
			writer.write("/>");
			return;
		}
		writer.write(">");
		boolean elementContent = ((ElementTraversal) element).getFirstElementChild() != null;
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				writer.write("\n");
				outputEventStream((Element) child, writer, format, level + 1);
			} else if (child instanceof CharacterData && !(child instanceof Comment)
					&& !(elementContent && child.getNodeValue().trim().equals(""))) {
				writer.write(escape(child.getNodeValue()));
			}
		}
		writer.write((elementContent ? "\n" + indent : "") + "</" + element.getTagName() + ">");
	}

	/**
	 * Escapes '&lt;', '"' and each '&amp;' that does not already begin an entity or character
	 * reference, so that text escaped before is not escaped twice.
	 */
	static String escape(String text) {
		return text.replaceAll("&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;")
				.replace("<", "&lt;").replace("\"", "&quot;");
	}
}

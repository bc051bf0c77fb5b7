/*
 * Stand-in for a small XML utility library that cannot be had, written from its callers in
 * welnorio.
 */
package jumbo.xml.util;

/**
 * XML text helpers.
 */
public class Util {

	/**
	 * @return s with '&amp;', '&lt;', '&gt;' and '"' replaced by their entity references
	 */
	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

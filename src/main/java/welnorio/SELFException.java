/*
 * Checked exception the parsers throw when input lines break the format.
 */
package welnorio;

public class SELFException extends Exception {
	public SELFException() {}
	public SELFException(String s) {super(s);}
}

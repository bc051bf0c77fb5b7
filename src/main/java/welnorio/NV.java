/*
 * Splits a line of the form [name]value into a name and a numeric value from Self.getDouble. For
 * example, "[Tm]273.15[K]" gives name "Tm" and value string "273.15"; anything from the next "["
 * on is dropped.
 */
package welnorio;

class NV {
	String name;
	double value;
	String valueString;
	
	public NV(String line) throws SELFException {
		if (!line.startsWith("[")) {
			throw new SELFException("NV must start with [ ("+line+")");
		}
		int i = line.indexOf("]");
		if (i == -1) {
			throw new SELFException("NV must contain [..]");
		}
		name = line.substring(1, i);
		valueString = line.substring(i+1);
		i = valueString.indexOf("[");
		if (i != -1) {
			valueString = valueString.substring(0, i);
		}
		value = Self.getDouble(valueString);
	}
	
	public String getName() {
		return name.trim();
	}
	
	public String getValueString() {
		return valueString.trim();
	}
	
	public double getValue() {
		return value;
	}
	
	public int getTextLength() {
	    // Two brackets plus the untrimmed name and value lengths: 10 for "[Tm]273.15".
	    return 2 + name.length() + valueString.length();
	}
}

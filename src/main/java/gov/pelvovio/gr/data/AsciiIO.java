package gov.pelvovio.gr.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
    Provides static methods for reading/writing dimensional data file headers
    and data.  Supports reading files made up of rows with columns separated by
    caller-supplied delimiters.
**/

public class AsciiIO {
	
/**
 * Pads on the left with spaces up to len. A string already len or longer comes back unchanged and
 * is never cut. For example, padLeft("3.5", 6) gives "   3.5".
 */
public static String padLeft(String str, int len) {
	int strlen = str.length();
	String leftPad = "";
	for (int i = 0; i < len - strlen; i++) leftPad += " ";
	return (leftPad + str);
}
/* ============================================================================
	Parses the input <code>String</code> for numbers separated by the given
	delimiters, and returns these in a float array.  Tokens that are not
	numbers become -Float.MAX_VALUE.
============================================================================ */
public static float[] parseLineAsFloats(String in, String delimiters) {
	
	String[] tokens = parseLine(in, delimiters);
	if (tokens == null) return null;
	float[] dimensions = new float[tokens.length];
	for (int i = 0; i < tokens.length; i++) {
		try {
			dimensions[i] = Float.valueOf(tokens[i]).floatValue();
		} catch (NumberFormatException nfe) {
			// -Float.MAX_VALUE marks a token that would not parse, so it cannot be mistaken for a
			// real zero.
			dimensions[i] = -Float.MAX_VALUE;
		}
	}
	return dimensions;
}
/* ============================================================================
	Parses the input <code>String</code> for integers separated by the given
	delimiters, and returns these in an int array.  Tokens that are not
	integers become 0.
============================================================================ */
public static int[] parseLineAsInts(String in, String delimiters) {
	
	String[] tokens = parseLine(in, delimiters);
	if (tokens == null) return null;
	int[] dimensions = new int[tokens.length];
	for (int i = 0; i < tokens.length; i++) {
		try {
			// A decimal token such as "3.5" is not an integer, so it becomes 0.
			dimensions[i] = Integer.valueOf(tokens[i]).intValue();
		} catch (NumberFormatException nfe) {
			dimensions[i] = 0;
		}
	}
	return dimensions;
}
/* ============================================================================
	Splits a <code>String</code> into an array of <code>String</code> tokens.
============================================================================ */
public static String[] parseLine(String in, String delimiters) {
	
	String[] orderedData;
	if (in == null) return null;
	// A run of delimiters counts as one, so empty fields are dropped: "1,,2" split on "," gives
	// {"1", "2"}. An empty or all-delimiter line gives a zero-length array, not null.
	StringTokenizer t = new StringTokenizer(in, delimiters);
	orderedData = new String[t.countTokens()];
	int dataCounter = 0;
	while (t.hasMoreTokens())
		orderedData[dataCounter++] = t.nextToken();
	return orderedData;
}
/* ============================================================================
	Reads characters from the <code>BufferedReader</code> until a newline or
	the end of the stream is encountered, skipping carriage returns.  Then
	returns this sequence of chars as a <code>String</code>. 
============================================================================ */
public static String readLine (BufferedReader stream) throws IOException {

	// At end of stream this returns "" rather than null, so a caller cannot tell end of stream
	// from a blank line.
	String textLine = "";
	int c;
	
	// A '\r' is dropped wherever it appears, not only just before '\n'.
	while((c = stream.read()) != -1 && c != '\n')
		if (c != '\r')
			textLine += (char) c;
	return (textLine);
}
}

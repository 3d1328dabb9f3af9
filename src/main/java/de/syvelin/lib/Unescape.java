/*
 * Turns backslash escapes in text into characters: a backslash, u and four hex digits becomes the
 * char with that code, and a backslash followed by n becomes the system line separator. Both
 * overloads do the same, over a String or over a slice of a char array.
 */
package de.syvelin.lib;

public class Unescape {
	
public static String unescape(String inputString) {
	int i=0, len=inputString.length();
	char c;
	StringBuffer sb = new StringBuffer(len);
	String tmpString;
	
	while (i<len) {
		tmpString = null;
		c = inputString.charAt(i++);
		// Any other escaped char is kept without its backslash, so a backslash followed by t
		// yields t, and a trailing lone backslash stays as is.
		if ((c=='\\') && (i<len)) {
			c = inputString.charAt(i++);
			if (c=='u') {
				// Four hex digits must follow the u, otherwise substring or parseInt throws.
				c = (char) Integer.parseInt(inputString.substring(i,i+4), 16);
				i += 4;
			} else if (c=='n') {
				tmpString = System.getProperty("line.separator");
			}
		}
		if (tmpString != null) {
			sb.append(tmpString);
		} else {
			sb.append(c);
		}
	}
	return sb.toString();
}

public static String unescape(char[] input, int offset, int length) {
	int i=offset, len=offset+length;
	char c;
	StringBuffer sb = new StringBuffer(length);
	String tmpString;

	while (i<len) {
		tmpString = null;
		c = input[i++];
		if ((c=='\\') && (i<len)) {
			c = input[i++];
			if (c=='u') {
				c = (char) Integer.parseInt(new String(input, i, 4), 16);
				i += 4;
			} else if (c=='n') {
				tmpString = System.getProperty("line.separator");
			}
		}
		if (tmpString != null) {
			sb.append(tmpString);
		} else {
			sb.append(c);
		}
	}
	return sb.toString();
}

}

/*
 * Replacement for the utility library's StringUtils (com.soldanix.americas.sc.extensions), which
 * no registry serves, so that the program runs here. Only the members the program calls.
 */
package com.soldanix.americas.sc.extensions.string;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers.
 */
public class StringUtils {

	/**
	 * Splits a string at each occurrence of a literal delimiter. Empty parts are kept, so "a,"
	 * gives "a" and "".
	 *
	 * @param string the string to split
	 * @param delimiter the literal delimiter
	 * @return the list of parts
	 */
	public static List split(String string, String delimiter) {
		List parts = new ArrayList();
		int start = 0;
		int end;
		while ((end = string.indexOf(delimiter, start)) != -1) {
			parts.add(string.substring(start, end));
			start = end + delimiter.length();
		}
		parts.add(string.substring(start));
		return parts;
	}
}

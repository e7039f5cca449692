/*
 * Static helpers that parse numbers with a fallback and swap dots and hyphens in property strings,
 * turning null or empty input into null.
 */
package com.draderen.admin.util;

public class FormatUtils {
	/**
	 * Null, malformed or out-of-range text raises NumberFormatException, so defaultValue comes
	 * back instead.
	 */
	public static int parseInt(String s, int defaultValue) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static long parseLong(String s, long defaultValue) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
	
	/**
	 * For example, "a.b" becomes "a-b", and replaceHyphenCharacter turns it back to "a.b".
	 */
	public static String replaceDotCharacter(String property) {
		if ((property == null) || property.isEmpty()) {
			return null;
		} else if (property.indexOf(".") != -1) {
			return property.replace('.', '-');
		}
		return property;
	}
	
	public static String replaceHyphenCharacter(String property) {
		if ((property == null) || property.isEmpty()) {
			return null;
		} else if (property.indexOf("-") != -1) {
			return property.replace('-', '.');
		}
		return property;
	}
}
